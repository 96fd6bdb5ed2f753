/*
 * Sends named events to Firebase Analytics, passing every parameter value as a string.
 */
package com.dalmedor.sdk.services

import android.os.Bundle
import com.dalmedor.sdk.commons.AMApplication
import com.google.firebase.analytics.FirebaseAnalytics

class AMTracking {
  companion object {
    const val purchase = "thanh_toán"
    /**
     * This runs when the companion is first initialised, so appContext must be set by then.
     * Reading the const names alone does not trigger it.
     */
    private val firebaseAnalytics =
        FirebaseAnalytics.getInstance(AMApplication.appContext!!)
    const val login = "đăng_nhập"
    const val register = "đăng_ký"

    fun track(event: String, parameters: HashMap<String, out Any?>) {
      val bundle = Bundle()
      parameters.keys.forEach { key ->
        bundle.putString(key, parameters[key].toString())
      }
      firebaseAnalytics.logEvent(event, bundle)
    }
  }
}
