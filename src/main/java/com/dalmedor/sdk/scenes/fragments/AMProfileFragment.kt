/*
 * Shows the signed-in user's profile, lets them edit it, checks the input and sends it as a
 * profile update through AMAccountPresenter. The presenter reports back through the
 * AMAccountDelegate callbacks, and only the request start/stop and profile-update ones act here.
 * configSubViewsOf binds the views and fills them from AMUser.shared, the state this fragment
 * reads after every update result. A button tap runs getRequest, which stops at the first invalid
 * field, and only a complete request reaches presenter.updateProfile.
 */
package com.dalmedor.sdk.scenes.fragments

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.dalmedor.sdk.R
import com.dalmedor.sdk.commons.AMConstants
import com.dalmedor.sdk.commons.isEmail
import com.dalmedor.sdk.commons.isPassword
import com.dalmedor.sdk.commons.isPhone
import com.dalmedor.sdk.commons.isUsername
import com.dalmedor.sdk.commons.showMessage
import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMProduct
import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMRegisterRequest
import com.dalmedor.sdk.models.AMRegisterResponse
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMMenuActivity
import com.dalmedor.sdk.scenes.presenters.AMAccountDelegate
import com.dalmedor.sdk.scenes.presenters.AMAccountPresenter
import com.android.billingclient.api.Purchase

/**
 * Acts as its own presenter delegate, so results come back into the methods below rather than
 * through a separate listener.
 */
internal class AMProfileFragment : AMBaseFragment(), AMAccountDelegate {

    /**
     * Created in initFragmentVariables with this fragment as delegate; a request-button tap reads
     * it, so it must be set before any tap.
     */
    private lateinit var presenter: AMAccountPresenter
    private lateinit var mCloseButton: ImageButton
    private lateinit var mBackButton: ImageButton
    private lateinit var mRequestButton: Button
    private lateinit var mUsernameTextView: TextView
    private lateinit var mEmailTextView: TextView
    private lateinit var mUsernameEditText: EditText
    private lateinit var mPasswordEditText: EditText
    private lateinit var mEmailEditText: EditText
    private lateinit var mMobileEditText: EditText

    override fun contentViewId(): Int = R.layout.fragment_profile

    /**
     * Login, password, registration and product callbacks are empty because this screen only
     * issues profile updates.
     */
    override fun onAccountLoggedOut(user: AMUser) {}
    override fun onAccountLoggedInSuccess(response: AMRegisterResponse) {}
    override fun onAccountLoggedInFailure(response: AMRegisterResponse) {}

    override fun onPasswordChangedSuccess(response: AMBaseResponse) {}
    override fun onPasswordChangedFailure(response: AMBaseResponse) {}

    override fun onPasswordRequestedInFailure(response: AMBaseResponse) {}
    override fun onPasswordRequestedSuccess(response: AMBaseResponse) {}

    override fun onAccountRegisteredFailure(response: AMRegisterResponse) {}
    override fun onAccountRegisteredSuccess(response: AMRegisterResponse) {}

    /**
     * Refreshes from AMUser.shared, which displayUserInfo reads, so the fields show the stored
     * values after the update.
     */
    override fun onProfileUpdatedSuccess(response: AMBaseResponse) {
        Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
        displayUserInfo()
    }

    /**
     * Quick-login users get emptied forms with focus on username; others get every field reset
     * from the stored user, which drops their unsaved edits.
     */
    override fun onProfileUpdatedFailure(response: AMBaseResponse) {
        Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
        if (AMUser.shared.isQuickLogin()) {
            clearForms()
        } else {
            displayUserInfo()
        }
    }

    override fun onProductFetchedFailure(response: AMProductResponse) {}
    override fun onProductFetchedSuccess(response: AMProductResponse) {}
    override fun onProductPurchasedFailure(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {}
    override fun onProductPurchasedSuccess(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {}

    /**
     * This callback and onStopRequesting bracket each presenter request with the loading
     * indicator.
     */
    override fun onStartRequesting() {
        showLoading()
    }

    override fun onStopRequesting() {
        hideLoading()
    }

    override fun initFragmentVariables() {
        presenter = AMAccountPresenter(this)
    }

    /**
     * displayUserInfo runs last because it touches the two labels and four edit texts, which must
     * all be bound first.
     */
    override fun configSubViewsOf(view: View) {
        mCloseButton = view.findViewById(R.id.mCloseButton)
        mCloseButton.setOnClickListener { onClickedCloseButton() }

        mBackButton = view.findViewById(R.id.mBackButton)
        mBackButton.setOnClickListener { onClickedBackButton() }

        mRequestButton = view.findViewById(R.id.mRequestButton)
        mRequestButton.setOnClickListener { onClickedRequestButton() }

        mUsernameEditText = view.findViewById(R.id.mUsernameEditText)
        mPasswordEditText = view.findViewById(R.id.mPasswordEditText)
        mEmailEditText = view.findViewById(R.id.mEmailEditText)
        mMobileEditText = view.findViewById(R.id.mMobileEditText)

        mUsernameTextView = view.findViewById(R.id.mUsernameTextView)
        mEmailTextView = view.findViewById(R.id.mEmailTextView)

        displayUserInfo()
    }

    /**
     * Quick-login accounts see editable username and password fields and no read-only labels;
     * other accounts see the reverse. Email and mobile stay editable in both cases and are
     * refilled here, overwriting any typed input.
     */
    private fun displayUserInfo() {
        if (AMUser.shared.isQuickLogin()) {
            mUsernameTextView.visibility = View.GONE
            mEmailTextView.visibility = View.GONE
            mUsernameEditText.visibility = View.VISIBLE
            mPasswordEditText.visibility = View.VISIBLE
        } else {
            mUsernameTextView.visibility = View.VISIBLE
            mEmailTextView.visibility = View.VISIBLE
            mUsernameEditText.visibility = View.GONE
            mPasswordEditText.visibility = View.GONE
        }

        mUsernameTextView.text = AMUser.shared.displayUsername
        mEmailTextView.text = AMUser.shared.displayEmail
        mEmailEditText.setText(AMUser.shared.email)
        mMobileEditText.setText(AMUser.shared.mobile)
    }

    private fun onClickedCloseButton() {
        // Close leaves the whole screen by finishing the host activity.
        activity?.finish()
    }

    /**
     * Back does nothing unless the host is AMMenuActivity.
     */
    private fun onClickedBackButton() {
        (activity as? AMMenuActivity)?.popBackStack()
    }

    private fun onClickedRequestButton() {
        // Ignores taps while a request is in flight, so one update is never sent twice.
        if (presenter.isRequesting) {
            return
        }

        // A null request means validation already showed a warning, so nothing is sent and the
        // keyboard stays open.
        getRequest()?.let { request ->
            dismissKeyboard()
            presenter.updateProfile(request)
        }
    }

    @SuppressLint("StringFormatMatches")
    private fun getRequest(): AMRegisterRequest? {

        // Username and password are always read but only checked for quick-login accounts.
        val request = AMRegisterRequest()
        request.username = mUsernameEditText.text.toString().trim()
        request.password = mPasswordEditText.text.toString().trim()

        // Username and password are only editable for quick-login accounts
        if (AMUser.shared.isQuickLogin()) {

            // Each failed check shows one warning and returns null, so later fields go unchecked;
            // the dialog callback focuses the bad field when its flag is true.
            if (!request.username.isUsername()) {
                activity!!.showMessage(
                        getString(R.string.title_warning),
                        getString(R.string.message_invalid_username, AMConstants.USERNAME_MIN_CHARACTERS, AMConstants.USERNAME_MAX_CHARACTERS)) {
                    if (it) mUsernameEditText.requestFocus()
                }
                return null
            }

            if (!request.password.isPassword()) {
                activity!!.showMessage(
                        getString(R.string.title_warning),
                        getString(R.string.message_invalid_password, AMConstants.PASSWORD_MIN_CHARACTERS, AMConstants.PASSWORD_MAX_CHARACTERS)) {
                    if (it) mPasswordEditText.requestFocus()
                }
                return null
            }

        }

        // Email is optional: an empty value passes, while a non-empty one such as abc must pass
        // isEmail or the request stops here.
        request.email = mEmailEditText.text.toString().trim()

        if (request.email.isNotEmpty() && !request.email.isEmail()) {
            activity!!.showMessage(
                    getString(R.string.title_warning),
                    getString(R.string.message_invalid_email)) {
                if (it) mEmailEditText.requestFocus()
            }
            return null
        }

        // Mobile follows the same rule: an empty value passes, and any other value must pass
        // isPhone.
        request.mobile = mMobileEditText.text.toString().trim()

        if (request.mobile.isNotEmpty() && !request.mobile.isPhone()) {
            activity!!.showMessage(
                    getString(R.string.title_warning),
                    getString(R.string.message_invalid_phone, AMConstants.MOBILE_MIN_CHARACTERS)) {
                if (it) mMobileEditText.requestFocus()
            }
            return null
        }

        return request
    }

    /**
     * Used after a failed quick-login update so the user can start over from the username field.
     */
    private fun clearForms() {
        mUsernameEditText.text.clear()
        mPasswordEditText.text.clear()
        mEmailEditText.text.clear()
        mMobileEditText.text.clear()
        mUsernameEditText.requestFocus()
    }

    companion object {
        /**
         * Class simple name, usable as a tag when adding or finding this fragment.
         */
        val TAG: String = AMProfileFragment::class.java.simpleName
    }
}
