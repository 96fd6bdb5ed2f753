/*
 * Stand-in for Google Play's billing client (com.android.billingclient), which is not served here.
 * It holds only the members that AMAccountPresenter calls. It connects at once, returns details
 * for each SKU asked for, and answers unpaid: a billing flow ends without a purchase unless a
 * test has called BillingClient.setPaysForTesting(true). A paid flow delivers a purchase of that
 * SKU with its own order id and token; consuming an owned, unconsumed purchase succeeds, anything
 * else fails.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponse {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): BillingClient = BillingClient(listener!!)
    }

    companion object {
        private var pays = false

        fun newBuilder(context: Context): Builder = Builder(context)

        /** Only a test may make the stand-in pay. */
        fun setPaysForTesting(pays: Boolean) {
            this.pays = pays
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private val owned = ArrayList<Purchase>()

    var isReady = false
        private set

    /**
     * The real client calls onBillingServiceDisconnected when its connection to the Play service
     * drops; this one never calls it.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        handler.post { listener.onBillingSetupFinished(BillingResponse.OK) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = ArrayList(params.skus.map { SkuDetails(it, params.type) })
        handler.post { listener.onSkuDetailsResponse(BillingResponse.OK, details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        if (!pays) {
            handler.post { listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null) }
            return BillingResponse.OK
        }
        val purchase = Purchase(params.skuDetails.sku, "GPA.${UUID.randomUUID()}", UUID.randomUUID().toString())
        owned.add(purchase)
        handler.post { listener.onPurchasesUpdated(BillingResponse.OK, listOf(purchase)) }
        return BillingResponse.OK
    }

    fun consumeAsync(purchaseToken: String, listener: ConsumeResponseListener) {
        val purchase = owned.firstOrNull { it.purchaseToken == purchaseToken }
        owned.remove(purchase)
        val code = if (purchase != null) BillingResponse.OK else BillingResponse.ITEM_NOT_OWNED
        handler.post { listener.onConsumeResponse(code, purchaseToken) }
    }

    /**
     * Here skuType is ignored and only this instance's in-memory purchases are returned. The real
     * client returns the Play account's owned purchases of that type, including ones made in
     * earlier sessions.
     */
    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        Purchase.PurchasesResult(BillingResponse.OK, ArrayList(owned))
}

class Purchase(val sku: String, val orderId: String, val purchaseToken: String) {
    class PurchasesResult(val responseCode: Int, val purchasesList: List<Purchase>?)

    override fun toString(): String = "Purchase(sku=$sku, orderId=$orderId, purchaseToken=$purchaseToken)"
}

class SkuDetails(val sku: String, val type: String) {
    override fun toString(): String = "SkuDetails(sku=$sku, type=$type)"
}

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {
    class Builder {
        private var skus: List<String> = emptyList()
        private var type = BillingClient.SkuType.INAPP

        fun setSkusList(skus: List<String>): Builder {
            this.skus = ArrayList(skus)
            return this
        }

        fun setType(type: String): Builder {
            this.type = type
            return this
        }

        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder {
            this.skuDetails = skuDetails
            return this
        }

        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResponseCode: Int)
    fun onBillingServiceDisconnected()
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: List<SkuDetails>?)
}

interface ConsumeResponseListener {
    fun onConsumeResponse(responseCode: Int, outToken: String?)
}
