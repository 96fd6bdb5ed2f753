/*
 * Parses a JSON reply into an AMProductResponse and hands it to onComplete; if anything throws,
 * AMProductResponse.from(0, message) is delivered instead.
 */
package com.dalmedor.sdk.services

import com.dalmedor.sdk.models.AMProductResponse

internal class PaymentInfoJsonHandler(private val onComplete: (AMProductResponse) -> Unit) : (String) -> Unit {
    override fun invoke(json: String) {
        try {
            val response = AMProductResponse.from(json)
            print(response)
            onComplete(response)
        } catch (e: Exception) {
            val response = AMProductResponse.from(0, e.localizedMessage)
            onComplete(response)
        }
    }
}
