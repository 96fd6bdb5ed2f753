/*
 * Parses a JSON reply into an AMBaseResponse and passes it to onComplete; any exception instead
 * yields AMBaseResponse.from(0, message).
 */
package com.dalmedor.sdk.services

import com.dalmedor.sdk.models.AMBaseResponse

internal class ForgotJsonHandler(private val onComplete: (AMBaseResponse) -> Unit) : (String) -> Unit {
    override fun invoke(json: String) {
        try {
            val response = AMBaseResponse.from(json)
            print(response)
            onComplete(response)
        } catch (e: Exception) {
            val response = AMBaseResponse.from(0, e.localizedMessage)
            onComplete(response)
        }
    }
}
