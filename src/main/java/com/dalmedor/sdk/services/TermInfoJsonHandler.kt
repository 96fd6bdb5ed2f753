/*
 * Parses term data into an AMTermResponse and stores its data through AMTerm.update when isSuccess
 * holds; results are only printed, since no caller is notified.
 */
package com.dalmedor.sdk.services

import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMTerm
import com.dalmedor.sdk.models.AMTermResponse

internal object TermInfoJsonHandler : (String) -> Unit {
    override fun invoke(json: String) {
        try {
            val response = AMTermResponse.from(json)
            if (response.isSuccess) {
                AMTerm.update(response.data)
            }
            print(response)
        } catch (e: Exception) {
            // Failures are wrapped in AMProductResponse rather than AMTermResponse, used here only
            // for printing.
            val response = AMProductResponse.from(0, e.localizedMessage)
            print(response)
        }
    }
}
