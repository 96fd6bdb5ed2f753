/*
 * Logs a response's msg at error level under AMServices.TAG, returning Log.e's int.
 */
package com.dalmedor.sdk.services

import android.util.Log

import com.dalmedor.sdk.models.AMBaseResponse

internal object LoginLogger : (AMBaseResponse) -> Int {
    override fun invoke(response: AMBaseResponse) = Log.e(AMServices.TAG, "msg: ${response.msg}")
}
