/*
 * Turns an error string into AMBaseResponse.from(0, error) and passes that response to onComplete.
 */
package com.dalmedor.sdk.services

import com.dalmedor.sdk.models.AMBaseResponse

internal class RechargeErrorHandler(private val onComplete: (AMBaseResponse) -> Unit) : (String) -> Unit {
    override fun invoke(error: String) {
        val response = AMBaseResponse.from(0, error)
        onComplete(response)
    }
}
