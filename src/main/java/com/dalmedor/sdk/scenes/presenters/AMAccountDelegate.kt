/*
 * Declares the callbacks a listener implements to learn the results of product, purchase,
 * registration, login, profile and password operations. Each of these operations has a success and
 * a failure callback that take the same response type. Logout has a single callback that receives
 * an AMUser. onStartRequesting and onStopRequesting take no arguments.
 */
package com.dalmedor.sdk.scenes.presenters

import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMProduct
import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMRegisterResponse
import com.dalmedor.sdk.models.AMUser
import com.android.billingclient.api.Purchase

interface AMAccountDelegate {
  fun onStartRequesting()
  fun onStopRequesting()

  // products
  fun onProductFetchedSuccess(response: AMProductResponse)
  fun onProductFetchedFailure(response: AMProductResponse)

  /**
   * Purchase results carry both the SDK product and the Google Play Billing Purchase, so the
   * listener can match the outcome to the store transaction.
   */
  fun onProductPurchasedSuccess(response: AMBaseResponse, product: AMProduct, purchase: Purchase)
  fun onProductPurchasedFailure(response: AMBaseResponse, product: AMProduct, purchase: Purchase)

  // account
  fun onAccountRegisteredSuccess(response: AMRegisterResponse)
  fun onAccountRegisteredFailure(response: AMRegisterResponse)

  /**
   * Login results use the same AMRegisterResponse type as registration.
   */
  fun onAccountLoggedInSuccess(response: AMRegisterResponse)
  fun onAccountLoggedInFailure(response: AMRegisterResponse)

  // profile
  fun onProfileUpdatedSuccess(response: AMBaseResponse)
  fun onProfileUpdatedFailure(response: AMBaseResponse)

  fun onAccountLoggedOut(user: AMUser)

  fun onPasswordChangedSuccess(response: AMBaseResponse)
  fun onPasswordChangedFailure(response: AMBaseResponse)

  fun onPasswordRequestedSuccess(response: AMBaseResponse)
  fun onPasswordRequestedInFailure(response: AMBaseResponse)
}
