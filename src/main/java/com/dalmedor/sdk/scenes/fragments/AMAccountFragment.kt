/*
 * Shows the account screen: it inflates fragment_account, binds five buttons and routes their
 * clicks. Navigation goes through the host activity, but only when that host is an AMMenuActivity.
 * Logging out is a round trip. A confirmation dialog leads to presenter.logout(), and the
 * presenter answers through the AMAccountDelegate callback onAccountLoggedOut, which closes the
 * activity. The base class creates the presenter before it binds the views, so every click handler
 * can rely on it.
 */
package com.dalmedor.sdk.scenes.fragments

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.dalmedor.sdk.R
import com.dalmedor.sdk.commons.showConfirm
import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMProduct
import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMRegisterResponse
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMMenuActivity
import com.dalmedor.sdk.scenes.presenters.AMAccountDelegate
import com.dalmedor.sdk.scenes.presenters.AMAccountPresenter
import com.android.billingclient.api.Purchase

class AMAccountFragment : AMBaseFragment(), AMAccountDelegate {

    private lateinit var mCloseButton: ImageButton
    private lateinit var mBackButton: ImageButton
    private lateinit var mChangePasswordButton: Button
    private lateinit var mUpdateProfileButton: Button
    private lateinit var mLogoutButton: Button

    /**
     * Assigned in initFragmentVariables, which the base onViewCreated runs before
     * configSubViewsOf, so it exists before any listener can fire.
     */
    private lateinit var presenter: AMAccountPresenter

    companion object {
        val TAG = AMAccountFragment::class.java.simpleName
    }

    override fun contentViewId() = R.layout.fragment_account

    /**
     * The lateinit button fields are only usable after this runs from onViewCreated.
     */
    override fun configSubViewsOf(view: View) {
        mCloseButton = view.findViewById(R.id.mCloseButton)
        mCloseButton.setOnClickListener { onClickedCloseButton() }

        mBackButton = view.findViewById(R.id.mBackButton)
        mBackButton.setOnClickListener { onClickedBackButton() }

        mChangePasswordButton = view.findViewById(R.id.mChangePasswordButton)
        mChangePasswordButton.setOnClickListener { onClickedChangePasswordButton() }

        mUpdateProfileButton = view.findViewById(R.id.mUpdateProfileButton)
        mUpdateProfileButton.setOnClickListener { onClickedUpdateProfileButton() }

        mLogoutButton = view.findViewById(R.id.mLogoutButton)
        mLogoutButton.setOnClickListener { onClickedLogoutButton() }

        // -- Change password button is hidden if the user can't change password
        if (!AMUser.shared.canChangePassword) {
            // GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
            mChangePasswordButton.visibility = View.GONE
        }
    }

    override fun initFragmentVariables() {
        presenter = AMAccountPresenter(this)
    }

    // region :: Actions
    private fun onClickedCloseButton() {
        // Closes the whole host activity, not just this fragment; when the fragment is detached,
        // activity is null and nothing happens.
        activity?.finish()
    }

    /**
     * The safe cast makes this a no-op under any host that is not an AMMenuActivity; the same
     * holds for the two navigation handlers below.
     */
    private fun onClickedBackButton() {
        (activity as? AMMenuActivity)?.popBackStack()
    }

    private fun onClickedChangePasswordButton() {
        (activity as? AMMenuActivity)?.replaceFragment(AMPasswordFragment(), AMPasswordFragment.TAG)
    }

    private fun onClickedUpdateProfileButton() {
        (activity as? AMMenuActivity)?.replaceFragment(AMProfileFragment(), AMProfileFragment.TAG)
    }

    private fun onClickedLogoutButton() {
        // Strings are read here, so the fragment must be attached when the button is clicked.
        val title = getString(R.string.title_confirm)
        val message = getString(R.string.message_confirm_logout)
        showConfirm(this, title, message) {
            // The callback gets the user's choice, and only a positive answer logs out; a cancel
            // leaves the session untouched.
            if (it) {
                presenter.logout()
            }
        }
    }
    // endregion

    // region :: AMAccountDelegate implementation
    override fun onStartRequesting() { }

    override fun onStopRequesting() { }

    /**
     * The registration, login, password, profile and product callbacks are required by
     * AMAccountDelegate but do nothing on this screen.
     */
    override fun onAccountRegisteredSuccess(response: AMRegisterResponse) { }

    override fun onAccountRegisteredFailure(response: AMRegisterResponse) { }

    override fun onAccountLoggedInSuccess(response: AMRegisterResponse) { }

    override fun onAccountLoggedInFailure(response: AMRegisterResponse) { }

    override fun onAccountLoggedOut(user: AMUser) {
        // The presenter reports a finished logout here, and the account screen closes together
        // with its activity.
        activity!!.finish()
    }

    override fun onPasswordRequestedSuccess(response: AMBaseResponse) { }

    override fun onPasswordRequestedInFailure(response: AMBaseResponse) { }

    override fun onPasswordChangedSuccess(response: AMBaseResponse) { }

    override fun onPasswordChangedFailure(response: AMBaseResponse) { }

    override fun onProfileUpdatedSuccess(response: AMBaseResponse) { }

    override fun onProfileUpdatedFailure(response: AMBaseResponse) { }

    override fun onProductFetchedSuccess(response: AMProductResponse) { }

    override fun onProductFetchedFailure(response: AMProductResponse) { }

    override fun onProductPurchasedSuccess(response: AMBaseResponse, product: AMProduct, purchase: Purchase) { }

    override fun onProductPurchasedFailure(response: AMBaseResponse, product: AMProduct, purchase: Purchase) { }

    // endregion

}
