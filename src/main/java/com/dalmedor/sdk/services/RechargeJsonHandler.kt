/*
 * Parses a recharge reply into an AMBaseResponse, records an AMTracking purchase event with the
 * request's params only when isSuccess holds, then calls onComplete; any exception yields
 * AMBaseResponse.from(0, message) instead.
 */
package com.dalmedor.sdk.services

import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMRechargeRequest

internal class RechargeJsonHandler(private val request: AMRechargeRequest, private val onComplete: (AMBaseResponse) -> Unit) : (String) -> Unit {
    override fun invoke(json: String) {
        try {
            val response = AMBaseResponse.from(json)

            if (response.isSuccess) {
                AMTracking.track(AMTracking.purchase, request.params)
            }

            print(response)
            onComplete(response)
        } catch (e: Exception) {
            val response = AMBaseResponse.from(0, e.localizedMessage)
            onComplete(response)
        }
    }
}
