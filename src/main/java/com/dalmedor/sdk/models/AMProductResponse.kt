/*
 * Response holding a product list, built either by Gson from JSON or locally from a status and
 * message.
 */
package com.dalmedor.sdk.models

import com.google.gson.Gson

class AMProductResponse : AMBaseResponse() {
    companion object {
        fun from(json: String): AMProductResponse = Gson().fromJson(json, AMProductResponse::class.java)
        fun from(status: Int = 0, msg: String = ""): AMProductResponse = AMProductResponse().apply {
            this.status = status
            this.msg = msg
        }
    }

    /**
     * Private setter: outside code only reads it, while Gson fills it by reflection.
     */
    var data = AMProductList()
        private set
}
