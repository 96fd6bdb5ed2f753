/*
 * Shows a panel of menu buttons and sends each tap to the matching screen. Button lookup and click
 * wiring happen in configSubViewsOf, and onStart then shows or hides the payment, account and news
 * buttons from the shared AMConfig flags. Payment and account swap fragments inside an
 * AMMenuActivity host, news starts its own activity, and close finishes the host.
 */
package com.dalmedor.sdk.scenes.fragments

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.dalmedor.sdk.R
import com.dalmedor.sdk.models.AMConfig
import com.dalmedor.sdk.scenes.activities.AMMenuActivity
import com.dalmedor.sdk.scenes.activities.AMNewsFanpageActivity

/**
 * Màn Panel
 */
internal class AMPanelFragment : AMBaseFragment() {

    /* Components */
    private lateinit var mCloseButton: ImageButton
    private lateinit var mPaymentButton: Button
    private lateinit var mAccountButton: Button
    private lateinit var mNewsFanpageButton: Button
    /* end Components */

    companion object {
        /**
         * Simple class name, passed as the tag when this panel is placed by fragment replacement.
         */
        val TAG: String = AMPanelFragment::class.java.simpleName
    }

    override fun contentViewId(): Int = R.layout.fragment_panel

    override fun initFragmentVariables() {

    }

    /**
     * The lateinit buttons read in updateDisplayFunctions must be bound here before onStart runs.
     */
    override fun configSubViewsOf(view: View) {
        mCloseButton = view.findViewById<ImageButton>(R.id.mCloseButton)
        mCloseButton.setOnClickListener { onClickedCloseButton() }

        mPaymentButton = view.findViewById<Button>(R.id.mPaymentButton)
        mPaymentButton.setOnClickListener { onClickedPaymentButton() }

        mAccountButton = view.findViewById<Button>(R.id.mAccountButton)
        mAccountButton.setOnClickListener { onClickedAccountButton() }

        mNewsFanpageButton = view.findViewById<Button>(R.id.mNewsFanpageButton)
        mNewsFanpageButton.setOnClickListener { onClickedNewsFanpageButton() }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so flag changes show when the user returns to the panel.
        this.updateDisplayFunctions()
    }

    /* Update layout */
    /* Thay đổi view theo AMConfig */
    private fun updateDisplayFunctions() {
        // Hide all three first so only the flagged buttons show; isShowPayment true with the other
        // flags false leaves only the payment button.
        this.mPaymentButton.visibility = View.GONE
        this.mAccountButton.visibility = View.GONE
        this.mNewsFanpageButton.visibility = View.GONE

        if (AMConfig.shared.isShowPayment)
            this.mPaymentButton.visibility = View.VISIBLE

        if (AMConfig.shared.isShowUserInfo)
            this.mAccountButton.visibility = View.VISIBLE

        if (AMConfig.shared.isShowNewsSocial)
            this.mNewsFanpageButton.visibility = View.VISIBLE
    }
    /* end Update layout */

    /* Actions */
    private fun onClickedCloseButton() {
        // Ends the whole hosting activity, not just this fragment.
        this.activity?.finish()
    }

    /**
     * If the host is not an AMMenuActivity, the safe cast yields null and the tap does nothing.
     */
    private fun onClickedPaymentButton() {
        (activity as? AMMenuActivity)?.replaceFragment(AMPaymentFragment(), AMPaymentFragment.TAG)
    }

    private fun onClickedAccountButton() {
        (activity as? AMMenuActivity)?.replaceFragment(AMAccountFragment(), AMAccountFragment.TAG)
    }

    private fun onClickedNewsFanpageButton() {
        val intent = Intent(this.activity, AMNewsFanpageActivity::class.java)
        startActivity(intent)
    }
    /* end Actions */

}
