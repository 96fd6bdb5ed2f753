/*
 * Wraps the error string with AMProductResponse.from(0, error) and passes the resulting product
 * response to onComplete.
 */
package com.dalmedor.sdk.services

import com.dalmedor.sdk.models.AMProductResponse

internal class PaymentInfoErrorHandler(private val onComplete: (AMProductResponse) -> Unit) : (String) -> Unit {
    override fun invoke(error: String) {
        val response = AMProductResponse.from(0, error)
        onComplete(response)
    }
}
