/*
 * Shows a payment menu with close and back navigation and up to three payment options, each shown
 * only when its AMConfig.shared flag is set. configSubViewsOf looks up and wires the buttons, and
 * every onStart re-reads the flags so the menu follows the current config. The scratch-card and
 * guide options open AMWebViewActivity with a URL from the config and a title from string
 * resources. The credit-card option swaps in AMProductFragment through the host AMMenuActivity.
 */
package com.dalmedor.sdk.scenes.fragments

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.dalmedor.sdk.R
import com.dalmedor.sdk.models.AMConfig
import com.dalmedor.sdk.scenes.activities.AMMenuActivity
import com.dalmedor.sdk.scenes.activities.AMWebViewActivity

class AMPaymentFragment : AMBaseFragment() {
    companion object {
        val TAG: String = AMPaymentFragment::class.java.simpleName
    }

    private lateinit var mCloseButton: ImageButton
    private lateinit var mBackButton: ImageButton

    private lateinit var mScratchButton: Button
    private lateinit var mCreditCardButton: Button
    private lateinit var mGuideButton: Button

    override fun contentViewId(): Int {
        return R.layout.fragment_payment
    }

    override fun initFragmentVariables() {
    }

    /**
     * The lateinit buttons must be assigned here before onStart runs, because
     * updateDisplayFunctions reads them and Kotlin throws on access to an unassigned lateinit
     * property.
     */
    override fun configSubViewsOf(view: View) {
        mCloseButton = view.findViewById(R.id.mCloseButton)
        mCloseButton.setOnClickListener {
            onClickedCloseButton()
        }

        mBackButton = view.findViewById(R.id.mBackButton)
        mBackButton.setOnClickListener {
            onClickedBackButton()
        }

        mScratchButton = view.findViewById(R.id.mScratchButton)
        mScratchButton.setOnClickListener {
            onClickedScratchButton()
        }

        mCreditCardButton = view.findViewById(R.id.mCreditCardButton)
        mCreditCardButton.setOnClickListener {
            onClickedCreditCardButton()
        }

        mGuideButton = view.findViewById(R.id.mGuideButton)
        mGuideButton.setOnClickListener {
            onClickedGuideButton()
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, not once, so config changes made while the fragment was
        // stopped show when it returns.
        updateDisplayFunctions()
    }

    private fun updateDisplayFunctions() {
        // All three buttons are hidden first so that each flag alone decides its button; for
        // example, if only isShowCreditCard is true, only the credit-card button ends up visible.
        mScratchButton.visibility = View.GONE
        mCreditCardButton.visibility = View.GONE
        mGuideButton.visibility = View.GONE

        if(AMConfig.shared.isShowScratchCard) mScratchButton.visibility = View.VISIBLE
        if(AMConfig.shared.isShowCreditCard) mCreditCardButton.visibility = View.VISIBLE
        if(AMConfig.shared.isShowPaymentHelp) mGuideButton.visibility = View.VISIBLE
    }

    // Actions
    private fun onClickedCloseButton() {
        // This finishes the whole host activity, not only this fragment.
        activity?.finish()
    }

    /**
     * Because of the safe cast, this does nothing when the host is not an AMMenuActivity.
     */
    private fun onClickedBackButton() {
        (activity as? AMMenuActivity)?.popBackStack()
    }

    private fun onClickedScratchButton() {
        // The URL and title travel as extras under keys defined by AMWebViewActivity, which reads
        // them back with the same keys.
        val intent = Intent(activity, AMWebViewActivity::class.java)
        intent.putExtra(AMWebViewActivity.PARAM_URL, AMConfig.shared.scratch_card)
        intent.putExtra(AMWebViewActivity.PARAM_TITLE, resources.getString(R.string.payment_scratch))
        startActivity(intent)
    }

    /**
     * AMProductFragment.TAG is passed as the fragment tag, and as with back, nothing happens
     * outside an AMMenuActivity.
     */
    private fun onClickedCreditCardButton() {
        (activity as? AMMenuActivity)?.replaceFragment(AMProductFragment(), AMProductFragment.TAG)
    }

    private fun onClickedGuideButton() {
        val intent = Intent(activity, AMWebViewActivity::class.java)
        intent.putExtra(AMWebViewActivity.PARAM_URL, AMConfig.shared.payment_help)
        intent.putExtra(AMWebViewActivity.PARAM_TITLE, resources.getString(R.string.payment_guide))
        startActivity(intent)
    }
}
