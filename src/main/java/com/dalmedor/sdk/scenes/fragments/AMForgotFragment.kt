/*
 * Runs a screen where a user asks for a password reset by entering a username and an email. The
 * presenter is built in initFragmentVariables, and configSubViewsOf binds the two fields and wires
 * the back and request buttons. A tap on request checks both fields and, if they pass, hands the
 * request to the presenter's forgot call. The presenter reports back through the delegate
 * callbacks: start and stop show and hide the loading view, success shows the server message and
 * leaves the screen, and failure shows the message and clears the form.
 */
package com.dalmedor.sdk.scenes.fragments

import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import android.view.View
import com.dalmedor.sdk.R
import com.dalmedor.sdk.commons.AMConstants
import com.dalmedor.sdk.commons.isEmail
import com.dalmedor.sdk.commons.isUsername
import com.dalmedor.sdk.commons.showMessage
import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMProduct
import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMRegisterRequest
import com.dalmedor.sdk.models.AMRegisterResponse
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMAuthenActivity
import com.dalmedor.sdk.scenes.presenters.AMAccountDelegate
import com.dalmedor.sdk.scenes.presenters.AMAccountPresenter
import com.android.billingclient.api.Purchase

class AMForgotFragment : AMBaseFragment(), AMAccountDelegate {
    companion object {
        val TAG: String = AMForgotFragment::class.java.simpleName
    }

    private lateinit var mBackButton: ImageButton
    private lateinit var mRequestButton: Button
    private lateinit var mUsernameEditText: EditText
    private lateinit var mEmailEditText: EditText

    /**
     * Set only in initFragmentVariables; because it is lateinit, a click reaching
     * onClickedRequestButton before then would throw UninitializedPropertyAccessException.
     */
    private lateinit var presenter: AMAccountPresenter

    override fun onStartRequesting() {
        this.showLoading()
    }

    override fun onStopRequesting() {
        this.hideLoading()
    }

    override fun onPasswordRequestedSuccess(response: AMBaseResponse) {
        // After the toast, the screen is popped only when the host is an AMAuthenActivity; with
        // any other host the safe cast yields null and the screen stays.
        Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
        (activity as? AMAuthenActivity)?.popBackStack()
    }

    override fun onPasswordRequestedInFailure(response: AMBaseResponse) {
        Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
        // On failure both fields are wiped and focus returns to username, so the user types the
        // pair again from the start.
        this.clearForms()
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_forgot
    }

    override fun initFragmentVariables() {
        this.presenter = AMAccountPresenter(this)
    }

    override fun configSubViewsOf(view: View) {
        this.mBackButton = view.findViewById(R.id.mBackButton)
        this.mBackButton.setOnClickListener({ v -> this.onClickedBackButton() })

        this.mRequestButton = view.findViewById(R.id.mRequestButton)
        this.mRequestButton.setOnClickListener({ v -> this.onClickedRequestButton() })

        this.mUsernameEditText = view.findViewById(R.id.mUsernameEditText)
        this.mEmailEditText = view.findViewById(R.id.mEmailEditText)
    }

    private fun onClickedBackButton() {
        (activity as? AMAuthenActivity)?.popBackStack()
    }

    private fun onClickedRequestButton() {
        // Taps are ignored while the presenter has a request in flight, so repeated taps cannot
        // start a second forgot call.
        if (this.presenter.isRequesting) {
            return
        }

        val request = this.getRequest()
        if (request != null) {
            this.presenter.forgot(request)
        }
    }

    /**
     * Builds the request only when both fields are valid, otherwise it shows a warning and returns
     * null. Username is checked before email, so if both are invalid only the username warning
     * appears. The warning callback moves focus to the bad field only when its flag is true.
     * activity!! throws if the fragment is detached when this runs.
     */
    private fun getRequest(): AMRegisterRequest? {
        val request = AMRegisterRequest()

        request.username = this.mUsernameEditText.text.toString()
        if (!request.username.isUsername())
        {
            // The min and max username lengths are passed as format arguments, so the message
            // shows the same limits the check is expected to use.
            activity!!.showMessage(this.getString(R.string.title_warning), this.getString(R.string.message_invalid_username, AMConstants.USERNAME_MIN_CHARACTERS, AMConstants.USERNAME_MAX_CHARACTERS), {
                if (it) {
                    this.mUsernameEditText.requestFocus()
                }
            })
            return null
        }

        request.email = this.mEmailEditText.text.toString()
        if (!request.email.isEmail())
        {
            activity!!.showMessage(this.getString(R.string.title_warning), this.getString(R.string.message_invalid_email), {
                if (it) {
                    this.mEmailEditText.requestFocus()
                }
            })
            return null
        }

        return request
    }

    /**
     * Also called from the failure callback; clearing works on the existing Editable in place
     * rather than setting new text.
     */
    private fun clearForms() {
        this.mUsernameEditText.text.clear()
        this.mEmailEditText.text.clear()

        this.mUsernameEditText.requestFocus()
    }

    /////////////// AMAccountDelegate ///////////////

    override fun onAccountLoggedInSuccess(response: AMRegisterResponse) {

    }

    /**
     * This callback and all the ones after it have empty bodies, so login, logout, registration,
     * password change, profile, product and purchase results reaching this fragment have no
     * effect.
     */
    override fun onAccountLoggedInFailure(response: AMRegisterResponse) {

    }

    override fun onAccountLoggedOut(user: AMUser) {

    }

    override fun onAccountRegisteredSuccess(response: AMRegisterResponse) {

    }

    override fun onAccountRegisteredFailure(response: AMRegisterResponse) {

    }

    override fun onPasswordChangedSuccess(response: AMBaseResponse) {

    }

    override fun onPasswordChangedFailure(response: AMBaseResponse) {

    }

    override fun onProfileUpdatedSuccess(response: AMBaseResponse) {

    }

    override fun onProfileUpdatedFailure(response: AMBaseResponse) {

    }

    override fun onProductFetchedSuccess(response: AMProductResponse) {

    }

    override fun onProductFetchedFailure(response: AMProductResponse) {

    }

    override fun onProductPurchasedSuccess(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {

    }

    override fun onProductPurchasedFailure(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {

    }
}
