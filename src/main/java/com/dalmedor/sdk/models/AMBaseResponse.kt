/*
 * Models the server's common reply: from(json) parses it with Gson, while from(status, msg) builds
 * one directly from a status and message.
 */
package com.dalmedor.sdk.models

import com.google.gson.Gson
import com.google.gson.GsonBuilder

open class AMBaseResponse {
    companion object {
        fun from(json: String): AMBaseResponse {
            return Gson().fromJson(json, AMBaseResponse::class.java)
        }

        fun from(status: Int = 0, msg: String = ""): AMBaseResponse {
            var response = AMBaseResponse()
            response.status = status
            response.msg = msg
            return response
        }
    }

    /**
     * Worked out on every read: true only when status equals 1, so a status of 0 or 2 reads as a
     * failure.
     */
    var isSuccess: Boolean = false
        get() = this.status == 1
    internal var status: Int = 0
    internal var time: Int = 0
    internal var msg: String = ""
    internal var token: String = ""

    /**
     * Rebuilt on every read by serialising this object with pretty printing, so it reflects the
     * current field values.
     */
    var json: String = ""
        get() {
            val prettyGson: Gson = GsonBuilder().setPrettyPrinting().create()
            return prettyGson.toJson(this)
        }
}
