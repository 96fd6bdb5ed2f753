/*
 * Lets the signed-in user change their password. It shows the shared user's name and email, checks
 * the three password fields locally, and hands a valid request to AMAccountPresenter. The
 * presenter reports back through the AMAccountDelegate callbacks. Start and stop toggle the
 * loading indicator. Success shows the server message and pops back when hosted in AMMenuActivity.
 * Failure shows the message and empties the form. initFragmentVariables must run before any tap
 * reaches presenter, and configSubViewsOf must bind the views before displayUserInfo or getRequest
 * reads them.
 */
package com.dalmedor.sdk.scenes.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.dalmedor.sdk.R
import com.dalmedor.sdk.commons.AMConstants
import com.dalmedor.sdk.commons.isPassword
import com.dalmedor.sdk.commons.showMessage
import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMPasswordRequest
import com.dalmedor.sdk.models.AMProduct
import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMRegisterResponse
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMMenuActivity
import com.dalmedor.sdk.scenes.presenters.AMAccountDelegate
import com.dalmedor.sdk.scenes.presenters.AMAccountPresenter
import com.android.billingclient.api.Purchase

class AMPasswordFragment : AMBaseFragment(), AMAccountDelegate {
    companion object {
        val TAG: String = AMPasswordFragment::class.java.simpleName
    }

    /**
     * Created in initFragmentVariables with this fragment as its delegate; being lateinit, any
     * read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: AMAccountPresenter
    private lateinit var mOldPasswordEditText: EditText
    private lateinit var mNewPasswordEditText: EditText
    private lateinit var mConfirmPasswordEditText: EditText
    private lateinit var mUsernameTextView: TextView
    private lateinit var mEmailTextView: TextView
    private lateinit var mRequestButton: Button
    private lateinit var mCloseButton: ImageButton
    private lateinit var mBackButton: ImageButton

    override fun contentViewId(): Int {
        return R.layout.fragment_password
    }

    override fun initFragmentVariables() {
        presenter = AMAccountPresenter(this)
    }

    override fun configSubViewsOf(view: View) {
        mCloseButton = view.findViewById(R.id.mCloseButton)
        mCloseButton.setOnClickListener {
            onClickedCloseButton()
        }
        mBackButton = view.findViewById(R.id.mBackButton)
        mBackButton.setOnClickListener {
            onClickedBackButton()
        }
        mRequestButton = view.findViewById(R.id.mRequestButton)
        mRequestButton.setOnClickListener {
            onClickedRequestButton()
        }

        mOldPasswordEditText = view.findViewById(R.id.mOldPasswordEditText)
        mNewPasswordEditText = view.findViewById(R.id.mNewPasswordEditText)
        mConfirmPasswordEditText = view.findViewById(R.id.mConfirmPasswordEditText)
        mUsernameTextView = view.findViewById(R.id.mUsernameTextView)
        mEmailTextView = view.findViewById(R.id.mEmailTextView)
        displayUserInfo()
    }

    override fun onStartRequesting() {
        showLoading()
    }

    override fun onStopRequesting() {
        hideLoading()
    }

    /**
     * The screen closes only when the host is AMMenuActivity; in any other host the toast appears
     * and the form stays open.
     */
    override fun onPasswordChangedSuccess(response: AMBaseResponse) {
        Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
        if (activity is AMMenuActivity) {
            val activity = activity as AMMenuActivity
            activity.popBackStack()
        }
    }

    /**
     * All three fields are wiped and focus returns to the old-password field, so the user must
     * re-enter everything after a rejected change.
     */
    override fun onPasswordChangedFailure(response: AMBaseResponse) {
        Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
        clearForms()
    }

    private fun displayUserInfo() {
        mUsernameTextView.text = AMUser.shared.displayUsername
        mEmailTextView.text = AMUser.shared.displayEmail
    }

    /**
     * Finishes the whole host activity, not just this fragment; if the fragment is detached,
     * activity is null and nothing happens.
     */
    private fun onClickedCloseButton() {
        activity?.finish()
    }

    /**
     * Does nothing unless the host is AMMenuActivity.
     */
    private fun onClickedBackButton() {
        if (activity is AMMenuActivity) {
            val activity = activity as AMMenuActivity
            activity.popBackStack()
        }
    }

    private fun onClickedRequestButton() {
        // Ignores taps while a change is still in flight, so repeated taps cannot send duplicate
        // requests.
        if (presenter.isRequesting) {
            return
        }

        val request = getRequest()
        // A null request means a warning is already on screen, so the keyboard is dismissed and
        // the presenter called only for a valid request.
        if (request != null) {
            dismissKeyboard()
            presenter.changePassword(request)
        }

    }

    /**
     * Checks the fields in the order old, new, confirm and stops at the first failure. It returns
     * null after showing a warning whose callback refocuses the offending field when its argument
     * is true. Each value is trimmed before checking and sending, so " abc123 " is validated and
     * sent as "abc123". The invalid-password message cites PASSWORD_MIN_CHARACTERS and
     * PASSWORD_MAX_CHARACTERS. activity!! throws if the fragment is no longer attached.
     */
    @SuppressLint("StringFormatMatches")
    private fun getRequest(): AMPasswordRequest? {
        val request = AMPasswordRequest()
        request.oldpwd = mOldPasswordEditText.text.toString().trim()
        if (!request.oldpwd.isPassword()) {
            activity!!.showMessage(getString(R.string.title_warning),
                    getString(R.string.message_invalid_password, AMConstants.PASSWORD_MIN_CHARACTERS, AMConstants.PASSWORD_MAX_CHARACTERS)) {
                if (it) {
                    mOldPasswordEditText.requestFocus()
                }
            }
            return null
        }

        request.pwd = mNewPasswordEditText.text.toString().trim()
        if (!request.pwd.isPassword()) {
            activity!!.showMessage(getString(R.string.title_warning),
                    getString(R.string.message_invalid_password, AMConstants.PASSWORD_MIN_CHARACTERS, AMConstants.PASSWORD_MAX_CHARACTERS)) {
                if (it) {
                    mNewPasswordEditText.requestFocus()
                }
            }
            return null
        }

        val confirmPassword = mConfirmPasswordEditText.text.toString().trim()
        // The confirmation must equal the trimmed new password exactly. The old and new passwords
        // are never compared, so reusing the same value passes this check.
        if (confirmPassword != request.pwd) {
            activity!!.showMessage(getString(R.string.title_warning),
                    getString(R.string.message_confirm_password_error)) {
                if (it) {
                    mConfirmPasswordEditText.requestFocus()
                }
            }
            return null
        }

        return request
    }

    private fun clearForms() {
        mOldPasswordEditText.text.clear()
        mNewPasswordEditText.text.clear()
        mConfirmPasswordEditText.text.clear()
        mOldPasswordEditText.requestFocus()
    }

    /**
     * This and the remaining delegate callbacks are no-ops on this screen.
     */
    override fun onPasswordRequestedSuccess(response: AMBaseResponse) {}

    override fun onPasswordRequestedInFailure(response: AMBaseResponse) {}

    override fun onProductFetchedSuccess(response: AMProductResponse) {}

    override fun onProductFetchedFailure(response: AMProductResponse) {}

    override fun onProductPurchasedSuccess(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {}

    override fun onProductPurchasedFailure(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {}

    override fun onAccountRegisteredSuccess(response: AMRegisterResponse) {}

    override fun onAccountRegisteredFailure(response: AMRegisterResponse) {}

    override fun onAccountLoggedInSuccess(response: AMRegisterResponse) {}

    override fun onAccountLoggedInFailure(response: AMRegisterResponse) {}

    override fun onAccountLoggedOut(user: AMUser) {}

    override fun onProfileUpdatedSuccess(response: AMBaseResponse) {}

    override fun onProfileUpdatedFailure(response: AMBaseResponse) {}
}
