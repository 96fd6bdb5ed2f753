/*
 * Builds an AMProductResponse from the error and only prints it, notifying no callback.
 */
package com.dalmedor.sdk.services

import com.dalmedor.sdk.models.AMProductResponse

internal object TermInfoErrorHandler : (String) -> Unit {
    override fun invoke(error: String) {
        val response = AMProductResponse.from(0, error)
        print(response)
    }
}
