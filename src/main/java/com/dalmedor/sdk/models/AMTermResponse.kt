/*
 * Term response built only from JSON by Gson; data stays null if the JSON has none.
 */
package com.dalmedor.sdk.models

import com.google.gson.Gson

class AMTermResponse : AMBaseResponse() {
    companion object {
        fun from(json: String): AMTermResponse = Gson().fromJson(json, AMTermResponse::class.java)
    }

    var data: AMTerm? = null
        private set
}
