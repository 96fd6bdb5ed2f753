package com.dalmedor.sdk.services

import android.util.Log

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp calls onResponse for every HTTP status, so non-2xx bodies reach the parser too.
 */
class PostCallback(private val onFailure: (String) -> Unit, private val onResponse: (String) -> Unit) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        onFailure(e.localizedMessage)
    }

    override fun onResponse(call: Call, response: Response) {
        // A missing body becomes an empty JSON object so the handler always gets parseable text.
        val json = try {
            response.body?.string() ?: "{}"
        } catch (e: IOException) {
            // The connection dropped while the body was read: reported as a transport failure.
            return onFailure(call, e)
        }

        // The body may hold tokens and personal data, so only the HTTP status is logged.
        Log.e(AMServices.TAG, "status: ${response.code}")

        onResponse(json)
    }
}
