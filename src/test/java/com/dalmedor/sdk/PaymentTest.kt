/*
 * Drives the payment and news screens of the SDK menu through the demo app under Robolectric,
 * against AccountServer and the BillingClient in stubs/billing. The helpers build on one another:
 * openPayment signs a player in, starts the demo, taps its menu and presses the payment button.
 * openProducts goes on to the credit card list and waits for the three products AccountServer
 * returns. buy then taps one row's buy button. Every purchase is unpaid unless a test calls
 * BillingClient.setPaysForTesting(true), and SdkTest.clear resets that flag after each test.
 */
package com.dalmedor.sdk

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.android.billingclient.api.BillingClient
import com.dalmedor.sdk.demo.MainActivity
import com.dalmedor.sdk.models.AMConfig
import com.dalmedor.sdk.scenes.activities.AMMenuActivity
import com.dalmedor.sdk.scenes.activities.AMNewsFanpageActivity
import com.dalmedor.sdk.scenes.activities.AMWebViewActivity
import com.dalmedor.sdk.scenes.presenters.AMAccountPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class PaymentTest : SdkTest() {
    /**
     * Set by openPayment, because the purchase tests read this demo's log view after buying.
     */
    private lateinit var demo: MainActivity

    private fun openPayment(): AMMenuActivity {
        signIn()
        demo = startDemo()
        // signIn must run first: without a signed-in player the same tap opens AMAuthenActivity
        // (as openSignIn expects), and this cast throws.
        val menu = tapMenu(demo) as AMMenuActivity
        click(menu, R.id.mPaymentButton)
        return menu
    }

    private fun loadedUrl(page: AMWebViewActivity) = shadowOf(page.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl

    private fun openProducts(): Pair<AMMenuActivity, RecyclerView> {
        val menu = openPayment()
        click(menu, R.id.mCreditCardButton)
        val list = menu.findViewById<RecyclerView>(R.id.mProductListView)
        // Products arrive over HTTP from AccountServer, which always lists three (gold100,
        // gold500, gold1000). The wait ends once all three are in the adapter.
        waitFor("products") { list.adapter!!.itemCount == 3 }
        // RecyclerView creates no view holders until it is measured and laid out, so without this
        // findViewHolderForAdapterPosition returns null in buy and in the row checks.
        layOut(list)
        return Pair(menu, list)
    }

    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    private fun buy(list: RecyclerView, position: Int = 0) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.mBuyButton).performClick()
        // The billing client posts its answers to the main looper, so idling here means a
        // cancelled or paid flow has already been delivered when buy returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun paymentShowsButtonsByConfigFlags() {
        val menu = openPayment()
        assertTrue(isShown(menu, R.id.mScratchButton) && isShown(menu, R.id.mCreditCardButton) && isShown(menu, R.id.mGuideButton))

        // An empty scratch_card URL and credit_card 0 are expected to hide those two buttons,
        // while the guide button stays.
        reconfigure("scratch_card" to "", "credit_card" to 0)
        // A new demo and menu are started so that the payment screen is built from the config just
        // fetched again.
        val next = tapMenu(startDemo())
        click(next, R.id.mPaymentButton)
        assertFalse(isShown(next, R.id.mScratchButton) || isShown(next, R.id.mCreditCardButton))
        assertTrue(isShown(next, R.id.mGuideButton))
    }

    @Test
    fun scratchCardAndGuideOpenTheirPages() {
        val menu = openPayment()
        click(menu, R.id.mScratchButton)
        val scratch: AMWebViewActivity = startNext(menu)
        assertEquals(AMConfig.shared.scratch_card, loadedUrl(scratch))
        assertEquals(menu.getString(R.string.payment_scratch), text(scratch, R.id.mTitleTextView))

        click(menu, R.id.mGuideButton)
        assertEquals(AMConfig.shared.payment_help, loadedUrl(startNext(menu)))
    }

    @Test
    fun productListShowsTheServersProducts() {
        val (_, list) = openProducts()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 is the 100 gold product, and its price is 100 × 220 = 22000 from
        // AccountServer.products.
        assertEquals("100 vàng", row.findViewById<TextView>(R.id.mNameTextView).text.toString())
        assertEquals("22000 vnđ", row.findViewById<TextView>(R.id.mBuyButton).text.toString())
    }

    @Test
    fun failedRefetchEmptiesTheShownList() {
        val (menu, list) = openProducts()
        server.stop()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Stopping and restarting the menu makes it fetch products again. With the server stopped
        // the fetch fails, and the list must empty rather than keep the three old rows.
        instrumentation.callActivityOnStop(menu)
        instrumentation.callActivityOnStart(menu)
        waitFor("failed fetch") { list.adapter!!.itemCount == 0 }
        layOut(list)
        // childCount counts only laid-out rows, so 0 shows that no stale row is left on screen.
        assertEquals(0, list.childCount)
    }

    @Test
    fun unpaidPurchaseSendsNoRecharge() {
        val (_, list) = openProducts()
        buy(list)

        val presenterLog = ShadowLog.getLogsForTag(AMAccountPresenter.TAG).map { it.msg }
        // USER_CANCELED (1) is what the billing client posts for every flow while pays is false.
        assertTrue(presenterLog.contains("Billing Client Listener Failure: ${BillingClient.BillingResponse.USER_CANCELED}"))
        assertTrue(server.callsTo("recharge").isEmpty())
        assertFalse(text(demo, R.id.mLogTextView).contains("onProductPurchased"))
    }

    @Test
    fun paidPurchaseIsRechargedConsumedTrackedAndReported() {
        val (_, list) = openProducts()
        // Must be set before buy, or launchBillingFlow delivers no purchase.
        BillingClient.setPaysForTesting(true)
        // Position 2 is gold1000, the third of the 100/500/1000 products.
        buy(list, 2)
        waitFor("purchase reported") { text(demo, R.id.mLogTextView).contains("onProductPurchasedSuccess") }

        // The app sends the short SKU gold1000. AccountServer accepts it only because the full
        // productId it listed ends with ".gold1000".
        val recharge = server.callsTo("recharge").single().params
        assertEquals("gold1000", recharge["productId"])
        assertEquals("player01", recharge["username"])
        assertEquals("123456", recharge["serverId"])
        // Analytics events are read from the log that FirebaseAnalytics writes as "name
        // {key=value, ...}", with keys sorted.
        assertTrue(trackedEvents().any { it.startsWith("thanh_toán") && it.contains("productId=gold1000") })
        assertTrue(text(demo, R.id.mLogTextView).contains("1000 vàng") && text(demo, R.id.mLogTextView).contains("sku=gold1000,"))
    }

    @Test
    fun newsAndFanpageOpenTheirPages() {
        signIn()
        val menu = tapMenu(startDemo())
        click(menu, R.id.mNewsFanpageButton)
        val news: AMNewsFanpageActivity = startNext(menu)
        click(news, R.id.mNewsButton)
        assertEquals(AMConfig.shared.news, loadedUrl(startNext(news)))
        click(news, R.id.mFanpageButton)
        assertEquals(AMConfig.shared.fanpage, loadedUrl(startNext(news)))
    }
}
