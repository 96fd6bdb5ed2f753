/*
 * Builds an AMRegisterResponse from the error string via AMRegisterResponse.from(0, error) and
 * hands it to onComplete.
 */
package com.dalmedor.sdk.services

import com.dalmedor.sdk.models.AMRegisterResponse

internal class QuickLoginErrorHandler(private val onComplete: (AMRegisterResponse) -> Unit) : (String) -> Unit {
    override fun invoke(error: String) {
        val response = AMRegisterResponse.from(0, error)
        onComplete(response)
    }
}
