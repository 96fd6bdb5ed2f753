/*
 * Extends the base response so that Gson also fills data with an AMConfig. from(json) parses the
 * whole reply, while from(status, msg) leaves data null.
 */
package com.dalmedor.sdk.models

import com.google.gson.Gson

class AMConfigResponse : AMBaseResponse() {
    companion object {
        fun from(json: String): AMConfigResponse {
            return Gson().fromJson(json, AMConfigResponse::class.java)
        }

        fun from(status: Int = 0, msg: String = ""): AMConfigResponse {
            var response = AMConfigResponse()
            response.status = status
            response.msg = msg
            return response
        }
    }

    var data: AMConfig? = null
        private set
}
