/*
 * Parses a profile reply into an AMRegisterResponse, pushes its data into AMUser.update when
 * isSuccess holds, then calls onComplete, so the stored user changes before the caller hears of
 * it; exceptions become AMRegisterResponse.from(0, message).
 */
package com.dalmedor.sdk.services

import com.dalmedor.sdk.models.AMRegisterResponse
import com.dalmedor.sdk.models.AMUser

internal class UpdateProfileJsonHandler(private val onComplete: (AMRegisterResponse) -> Unit) : (String) -> Unit {
    override fun invoke(json: String) {
        try {
            val response = AMRegisterResponse.from(json)

            if (response.isSuccess) {
                // Update user
                AMUser.update(response.data)
            }

            print(response)
            onComplete(response)
        } catch (e: Exception) {
            // Reached also when AMUser.update or onComplete throws, so onComplete may run twice.
            val response = AMRegisterResponse.from(0, e.localizedMessage)
            onComplete(response)
        }
    }
}
