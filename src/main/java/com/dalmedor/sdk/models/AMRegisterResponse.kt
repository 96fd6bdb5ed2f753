/*
 * Registration response whose user data is parsed by Gson from JSON, or left null when built from
 * a status and message.
 */
package com.dalmedor.sdk.models

import com.google.gson.Gson

class AMRegisterResponse : AMBaseResponse() {
    companion object {
        fun from(json: String): AMRegisterResponse = Gson().fromJson(json, AMRegisterResponse::class.java)
        fun from(status: Int = 0, msg: String = ""): AMRegisterResponse = AMRegisterResponse().apply {
            this.status = status
            this.msg = msg
        }
    }

    var data: AMUser? = null
        private set
}
