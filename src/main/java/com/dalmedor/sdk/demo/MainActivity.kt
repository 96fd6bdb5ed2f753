/*
 * A demo screen that sets up the SDK when it is created and opens the SDK menu when its button is
 * tapped. The delegate passed to showSdkMenu turns every callback into text in a scrolling log
 * view, showing the callback's own method signature and then the payload it received. onCreate
 * must bind both lateinit views before the menu can open, because every callback writes to
 * mLogTextView. Each callback replaces the log text instead of appending to it, so only the latest
 * event stays visible.
 */
package com.dalmedor.sdk.demo

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.dalmedor.sdk.commons.MAMovableButton
import com.dalmedor.sdk.commons.showSdkMenu
import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMConfig
import com.dalmedor.sdk.models.AMProduct
import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMRegisterResponse
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.presenters.AMAccountDelegate
import com.android.billingclient.api.Purchase

class MainActivity : AppCompatActivity() {

    companion object {
        private val TAG = MainActivity::class.java.simpleName
    }

    private lateinit var mMenuButton: MAMovableButton
    /**
     * Being lateinit, reading this before onCreate assigns it throws
     * UninitializedPropertyAccessException, so no callback may run before onCreate.
     */
    private lateinit var mLogTextView: TextView

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mMenuButton = findViewById(R.id.mMenuButton)
        mMenuButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showMenu()
            }
        })

        mLogTextView = findViewById(R.id.mLogTextView)
        // Lets the view scroll when long JSON payloads are taller than its visible area.
        mLogTextView.movementMethod = ScrollingMovementMethod()
        // Runs on every onCreate, including when the activity is recreated, and passes a fixed id
        // string with this app's package name.
        AMConfig.config("123456", packageName)
    }

    /**
     * The lint suppression covers the string templates passed as view text in every callback
     * below.
     */
    @SuppressLint("SetTextI18n")
    fun showMenu() {
        // Each callback writes its own method name and the received data to the log view
        showSdkMenu(this, object : AMAccountDelegate {
            override fun onProductPurchasedSuccess(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {
                // The empty anonymous object is declared inside this method, so its class's
                // enclosingMethod is this callback's reflected Method. Its toString gives the full
                // signature, which labels the log without a hand-typed name.
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}\n${product}\n${purchase}"
            }

            override fun onProductPurchasedFailure(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}\n${product}\n${purchase}"
            }

            override fun onAccountRegisteredSuccess(response: AMRegisterResponse) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}"
            }

            override fun onAccountRegisteredFailure(response: AMRegisterResponse) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}"
            }

            override fun onAccountLoggedInSuccess(response: AMRegisterResponse) {
                // If data is null, the safe call yields null and the template prints the word
                // "null" on the third line.
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}\n${response.data?.username_parameter}"
            }

            override fun onAccountLoggedInFailure(response: AMRegisterResponse) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}"
            }

            override fun onPasswordRequestedSuccess(response: AMBaseResponse) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}"
            }

            override fun onPasswordRequestedInFailure(response: AMBaseResponse) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}"
            }

            override fun onPasswordChangedSuccess(response: AMBaseResponse) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}"
            }

            override fun onPasswordChangedFailure(response: AMBaseResponse) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}"
            }

            override fun onProfileUpdatedSuccess(response: AMBaseResponse) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}"
            }

            override fun onProfileUpdatedFailure(response: AMBaseResponse) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}"
            }

            override fun onProductFetchedSuccess(response: AMProductResponse) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}"
            }

            override fun onProductFetchedFailure(response: AMProductResponse) {
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${response.json}"
            }

            override fun onAccountLoggedOut(user: AMUser) {
                // Logout carries a user instead of a response, so the user's json is logged.
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}\n${user.json}"
            }

            override fun onStartRequesting() {
                // This has no payload, so only the method signature is shown. If it fires after a
                // result callback, it overwrites that result's text.
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}"
            }

            override fun onStopRequesting() {
                // Like onStartRequesting, this replaces whatever the log view was showing.
                mLogTextView.text = "${object : Any() {}.javaClass.enclosingMethod}"
            }
        })
    }
}
