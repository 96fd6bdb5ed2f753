/*
 * Runs account requests and Play Billing in-app purchases for one screen, and reports every
 * outcome to two listeners: the delegate passed to this instance and a shared delegate kept in the
 * companion. Account calls go to AMServices.shared and are gated by isRequesting, so only one runs
 * at a time; each result is posted to mHandler before the delegates hear of it. Purchases need a
 * fixed order: paymentInfo fills skuList and starts the billing connection, and a successful setup
 * queries the SKU details. Then purchase launches a flow, the purchases listener passes each
 * purchase to recharge, and a successful recharge consumes it and reports the product. setDelegate
 * must run before any request, and billing methods need an Activity passed to the constructor.
 */
package com.dalmedor.sdk.scenes.presenters

import android.app.Activity
import android.os.Handler
import android.util.Log
import android.widget.Toast

import com.dalmedor.sdk.commons.AMApplication
import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMPasswordRequest
import com.dalmedor.sdk.models.AMProduct
import com.dalmedor.sdk.models.AMRechargeRequest
import com.dalmedor.sdk.models.AMRegisterRequest
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.services.AMServices
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

class AMAccountPresenter(private var mDelegate: AMAccountDelegate, activity: Activity? = null) {
    /**
     * Store SKU ids, each the last dotted segment of a server productId. Each successful
     * paymentInfo appends to this list, and nothing shown clears it.
     */
    internal var skuList = ArrayList<String>()
    /**
     * Stays empty until fetchSkuDetails gets an OK response, which replaces it whole; until then
     * purchase finds no match and launches nothing.
     */
    private var skuDetailsList = ArrayList<SkuDetails>()

    companion object {
        val TAG: String = AMAccountPresenter::class.java.simpleName
        // Shared by every presenter. Because it is lateinit, reading it before setDelegate has run
        // throws.
        private lateinit var mGlobalDelegate: AMAccountDelegate

        fun setDelegate(delegate: AMAccountDelegate) {
            mGlobalDelegate = delegate
        }
    }

    /**
     * Every assignment notifies both delegates, even when the value does not change. The setter is
     * private, so other code clears the flag through stopRequesting.
     */
    var isRequesting: Boolean = false
        private set(value) {
            field = value
            if (field) {
                mDelegate.onStartRequesting()
                mGlobalDelegate.onStartRequesting()
            } else {
                mDelegate.onStopRequesting()
                mGlobalDelegate.onStopRequesting()
            }
        }
    /**
     * The product whose billing flow was last launched. Billing errors and finished consumes clear
     * it, and the purchase listener and consumeAsync report nothing while it is null.
     */
    private var mCurrentProduct: AMProduct? = null
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so posted results and
     * delegate calls run on that thread.
     */
    val mHandler = Handler()

    /**
     * Initialised only when the constructor gets an Activity; any billing method called without
     * one throws.
     */
    private lateinit var mBillingClient: BillingClient

    init {
        if (activity != null) {
            mBillingClient = BillingClient.newBuilder(activity)
                .setListener(object : PurchasesUpdatedListener {
                    // On OK, each purchase goes to recharge unless no product is pending. Any
                    // other code, such as a user cancel, drops the pending product.
                    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
                        if (responseCode == BillingResponse.OK) {
                            Log.e(TAG, "Billing Client Listener Success: " + responseCode)
                            if (mCurrentProduct == null) {
                                return
                            }
                            if (purchases == null) {
                                return
                            }
                            // recharge returns early while isRequesting is true, so when one
                            // update carries several purchases only the first reaches the server.
                            for (purchase in purchases) {
                                recharge(purchase)
                            }
                        } else {
                            mCurrentProduct = null
                            Log.e(TAG, "Billing Client Listener Failure: " + responseCode)
                        }
                    }
                }).build()
        }
    }

    /**
     * Consuming the token lets the same SKU be bought again. Either outcome is reported with the
     * server response and the pending product, which is then cleared.
     */
    internal fun consumeAsync(purchase: Purchase, response: AMBaseResponse) {
        Log.e(TAG, object {}.javaClass.simpleName + purchase)
        mBillingClient.consumeAsync(purchase.purchaseToken, object : ConsumeResponseListener {
            override fun onConsumeResponse(responseCode: Int, outToken: String?) {
                if (responseCode == BillingResponse.OK && outToken != null) {
                    Log.e(TAG, "allowMultiplePurchases success, responseCode: " + responseCode)
                    // If the pending product is already null, no delegate is told, and the return
                    // skips the reset, which would change nothing.
                    val product = mCurrentProduct ?: return
                    mDelegate.onProductPurchasedSuccess(response, product, purchase)
                    mGlobalDelegate.onProductPurchasedSuccess(response, product, purchase)
                } else {
                    Log.e(TAG, "allowMultiplePurchases failure, responseCode: " + responseCode)
                    val product = mCurrentProduct ?: return
                    mDelegate.onProductPurchasedFailure(response, product, purchase)
                    mGlobalDelegate.onProductPurchasedFailure(response, product, purchase)
                }
                mCurrentProduct = null
            }
        })
    }

    /**
     * On successful setup, the SKU details are queried with the current skuList, so the list must
     * be filled first; paymentInfo does this before calling here.
     */
    internal fun startBillingConnection() {
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                Log.e(TAG, object {}.javaClass.simpleName + " " + billingResponseCode)
                if (billingResponseCode == BillingResponse.OK) {
                    fetchSkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.e(TAG, object {}.javaClass.simpleName)
                // Retry the connection after a short delay
                mHandler.postDelayed({
                    startBillingConnection()
                }, 3000)
            }
        })
    }

    internal fun stopRequesting() {
        isRequesting = false
    }

    /**
     * Request pattern shared by the account methods below: a call made while another is in flight
     * is dropped. Otherwise the flag is set, the service answers through a posted block that
     * clears the flag, and the success or failure callback goes to the instance delegate first and
     * then the global one.
     */
    fun register(request: AMRegisterRequest) {
        if (isRequesting) {
            return
        }
        isRequesting = true
        AMServices.shared.register(request, { response ->
            mHandler.post({
                stopRequesting()
                if (response.isSuccess) {
                    mDelegate.onAccountRegisteredSuccess(response)
                    mGlobalDelegate.onAccountRegisteredSuccess(response)
                } else {
                    mDelegate.onAccountRegisteredFailure(response)
                    mGlobalDelegate.onAccountRegisteredFailure(response)
                }
            })
        })
    }

    /**
     * loginSocial, login and quickLogin all report through the same onAccountLoggedIn callbacks,
     * so a delegate cannot tell which path produced a response.
     */
    fun loginSocial(request: AMRegisterRequest) {
        if (isRequesting) {
            return
        }

        isRequesting = true
        AMServices.shared.loginSocial(request, { response ->
            mHandler.post({
                stopRequesting()
                if (response.isSuccess) {
                    mDelegate.onAccountLoggedInSuccess(response)
                    mGlobalDelegate.onAccountLoggedInSuccess(response)
                } else {
                    mDelegate.onAccountLoggedInFailure(response)
                    mGlobalDelegate.onAccountLoggedInFailure(response)
                }
            })
        })
    }

    fun login(request: AMRegisterRequest) {
        if (isRequesting) {
            return
        }

        isRequesting = true
        AMServices.shared.login(request, { response ->
            mHandler.post({
                stopRequesting()
                if (response.isSuccess) {
                    mDelegate.onAccountLoggedInSuccess(response)
                    mGlobalDelegate.onAccountLoggedInSuccess(response)
                } else {
                    mDelegate.onAccountLoggedInFailure(response)
                    mGlobalDelegate.onAccountLoggedInFailure(response)
                }
            })
        })
    }

    fun updateProfile(request: AMRegisterRequest) {
        if (isRequesting) {
            return
        }

        isRequesting = true
        AMServices.shared.updateProfile(request, { response ->
            mHandler.post({
                stopRequesting()
                if (response.isSuccess) {
                    mDelegate.onProfileUpdatedSuccess(response)
                    mGlobalDelegate.onProfileUpdatedSuccess(response)
                } else {
                    mDelegate.onProfileUpdatedFailure(response)
                    mGlobalDelegate.onProfileUpdatedFailure(response)
                }
            })
        })
    }

    fun changePassword(request: AMPasswordRequest) {
        if (isRequesting) {
            return
        }

        isRequesting = true
        AMServices.shared.changePassword(request, { response ->
            mHandler.post({
                stopRequesting()
                if (response.isSuccess) {
                    mDelegate.onPasswordChangedSuccess(response)
                    mGlobalDelegate.onPasswordChangedSuccess(response)
                } else {
                    mDelegate.onPasswordChangedFailure(response)
                    mGlobalDelegate.onPasswordChangedFailure(response)
                }
            })
        })
    }

    fun forgot(request: AMRegisterRequest) {
        if (isRequesting) {
            return
        }

        isRequesting = true
        AMServices.shared.forgot(request, { response ->
            mHandler.post({
                stopRequesting()
                if (response.isSuccess) {
                    mDelegate.onPasswordRequestedSuccess(response)
                    mGlobalDelegate.onPasswordRequestedSuccess(response)
                } else {
                    mDelegate.onPasswordRequestedInFailure(response)
                    mGlobalDelegate.onPasswordRequestedInFailure(response)
                }
            })
        })
    }

    fun quickLogin() {
        if (isRequesting) {
            return
        }

        isRequesting = true
        AMServices.shared.quickLogin { response ->
            mHandler.post({
                stopRequesting()
                if (response.isSuccess) {
                    mDelegate.onAccountLoggedInSuccess(response)
                    mGlobalDelegate.onAccountLoggedInSuccess(response)
                } else {
                    mDelegate.onAccountLoggedInFailure(response)
                    mGlobalDelegate.onAccountLoggedInFailure(response)
                }
            })
        }
    }

    /**
     * On success, this fills skuList and starts billing before telling the delegates, so the
     * store-side SKU details are still loading when the products are reported.
     */
    fun paymentInfo() {
        if (isRequesting) {
            return
        }

        isRequesting = true
        AMServices.shared.paymentInfo { response ->
            mHandler.post({
                stopRequesting()
                if (response.isSuccess) {
                    for (product in response.data.list) {
                        // For example, the productId "com.example.coins100" splits into segments
                        // and keeps "coins100"; an id without dots is kept whole.
                        val skuId = product.productId.split(".").last()
                        skuList.add(skuId)
                    }
                    // Each successful paymentInfo starts another connection, whose setup queries
                    // details for the whole accumulated skuList.
                    startBillingConnection()
                    mDelegate.onProductFetchedSuccess(response)
                    mGlobalDelegate.onProductFetchedSuccess(response)

                } else {
                    mDelegate.onProductFetchedFailure(response)
                    mGlobalDelegate.onProductFetchedFailure(response)
                }
            })
        }
    }

    /**
     * When the client is not ready this only logs, and no retry is scheduled here. The setup
     * callback in startBillingConnection is the path that calls this after a successful connect.
     */
    internal fun fetchSkuDetails() {
        if (mBillingClient.isReady) {
            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build()
            Log.e(TAG, skuList.toString())
            mBillingClient.querySkuDetailsAsync(params, object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?) {
                    if (responseCode == BillingResponse.OK) {
                        this@AMAccountPresenter.skuDetailsList = skuDetailsList as ArrayList<SkuDetails>
                        Log.e(TAG, "sku detail list " + responseCode + " - " + skuDetailsList.size + " - " + skuDetailsList)
                    } else {
                        Log.e(TAG, "Can't query sku detail async " + responseCode + " " + skuDetailsList)
                    }
                }
            })
        } else {
            Log.e(TAG, "billing client is not ready")
        }
    }

    /**
     * Does not check that the client is ready. When no detail matches, no flow starts and
     * mCurrentProduct keeps its earlier value.
     */
    fun purchase(product: AMProduct, activity: Activity) {

        for (skuDetail in skuDetailsList) {
            // productId is the full dotted id while sku is its last segment, as paymentInfo()
            // made it. Only the detail whose sku equals that segment launches a flow.
            if (product.productId.split(".").last() == skuDetail.sku) {
                mCurrentProduct = product
                val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build()
                mBillingClient.launchBillingFlow(activity, billingFlowParams)
            }
        }
    }

    /**
     * Sends the purchase to the server as a recharge: the sku becomes productId, and the purchase
     * token is sent as the receipt.
     */
    private fun recharge(purchase: Purchase) {
        val request = AMRechargeRequest()
        request.productId = purchase.sku
        request.orderId = purchase.orderId
        request.receipt = purchase.purchaseToken

        // A purchase arriving during another request is dropped rather than queued; it stays
        // unconsumed and is never reported to the delegates.
        if (isRequesting) {
            return
        }
        isRequesting = true
        AMServices.shared.recharge(request) { response ->
            mHandler.post({
                stopRequesting()
                if (response.isSuccess) {
                    // Only a successful recharge consumes the purchase. On failure the purchase
                    // stays unconsumed, mCurrentProduct stays set and no purchase callback fires.
                    // The toast shows the server message in both cases, using the application
                    // context.
                    consumeAsync(purchase, response)
                }
                Toast.makeText(AMApplication.appContext, response.msg, Toast.LENGTH_SHORT).show()
            })
        }
    }

    /**
     * Consumes every in-app purchase the client returns from queryPurchases, and only if the
     * client is ready; each result is printed and not sent to the delegates.
     */
    private fun clearHistory() {
        if (mBillingClient.isReady) {
            val result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
            val purchases = result.purchasesList
            for (purchase in purchases!!) {
                mBillingClient.consumeAsync(purchase.purchaseToken, object : ConsumeResponseListener {
                    override fun onConsumeResponse(responseCode: Int, outToken: String?) {
                        if (responseCode == BillingResponse.OK && outToken != null) {
                            println("onPurchases Updated consumeAsync, purchases token removed: " + outToken)
                        } else {
                            println("onPurchases some troubles happened: " + responseCode)
                        }
                    }
                }
                )
            }
        }
    }

    /**
     * The user is read before AMUser.logout() runs, so both delegates get the value held before
     * logout. This skips the isRequesting gate and leaves billing state untouched.
     */
    fun logout() {
        val user = AMUser.shared
        AMUser.logout()
        mDelegate.onAccountLoggedOut(user)
        mGlobalDelegate.onAccountLoggedOut(user)
    }
}
