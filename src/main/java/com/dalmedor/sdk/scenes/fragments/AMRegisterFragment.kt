/*
 * Registration screen: it binds the form views from the layout, checks the username, password and
 * confirmation when the request button is tapped, and passes a valid request to
 * AMAccountPresenter. The presenter reports back through the AMAccountDelegate overrides. The
 * start and stop callbacks show and hide loading. On success the server message is shown and the
 * hosting activity closes; on failure the message is shown and the form is emptied. The presenter
 * and view fields are lateinit, so initFragmentVariables and configSubViewsOf must have run before
 * any click handler reads them.
 */
package com.dalmedor.sdk.scenes.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import com.dalmedor.sdk.R
import com.dalmedor.sdk.commons.AMConstants
import com.dalmedor.sdk.commons.isPassword
import com.dalmedor.sdk.commons.isUsername
import com.dalmedor.sdk.commons.showMessage
import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMProduct
import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMRegisterRequest
import com.dalmedor.sdk.models.AMRegisterResponse
import com.dalmedor.sdk.models.AMTerm
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMAuthenActivity
import com.dalmedor.sdk.scenes.activities.AMWebViewActivity
import com.dalmedor.sdk.scenes.presenters.AMAccountDelegate
import com.dalmedor.sdk.scenes.presenters.AMAccountPresenter
import com.android.billingclient.api.Purchase
import android.view.View

class AMRegisterFragment : AMBaseFragment(), AMAccountDelegate {

    /**
     * Created with this fragment as its delegate, so its results arrive through the overrides
     * below; its isRequesting flag also gates repeat taps.
     */
    private lateinit var presenter: AMAccountPresenter

    private lateinit var mBackButton: ImageButton
    private lateinit var mRequestButton: Button
    private lateinit var mTermButton: Button
    private lateinit var mUsernameEditText: EditText
    private lateinit var mPasswordEditText: EditText
    private lateinit var mConfirmPasswordEditText: EditText
    private lateinit var mAgreedCheckBox: CheckBox

    override fun onStartRequesting() {
        showLoading()
    }

    override fun onStopRequesting() {
        hideLoading()
    }

    override fun onAccountRegisteredSuccess(response: AMRegisterResponse) {
        Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
        // This closes the whole hosting activity, not just this fragment; if the fragment is
        // detached, activity is null and nothing closes.
        activity?.finish()
    }

    override fun onAccountRegisteredFailure(response: AMRegisterResponse) {
        Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
        // The form is wiped so the user starts over, with focus back on the username field.
        clearForms()
    }

    /**
     * The login, password, profile and product callbacks belong to the delegate contract but do
     * nothing on this screen.
     */
    override fun onAccountLoggedInSuccess(response: AMRegisterResponse) {}

    override fun onAccountLoggedInFailure(response: AMRegisterResponse) {}

    override fun onAccountLoggedOut(user: AMUser) {}

    override fun onPasswordRequestedSuccess(response: AMBaseResponse) {}

    override fun onPasswordRequestedInFailure(response: AMBaseResponse) {}

    override fun onPasswordChangedSuccess(response: AMBaseResponse) {}

    override fun onPasswordChangedFailure(response: AMBaseResponse) {}

    override fun onProfileUpdatedSuccess(response: AMBaseResponse) {}

    override fun onProfileUpdatedFailure(response: AMBaseResponse) {}

    override fun onProductFetchedSuccess(response: AMProductResponse) {}

    override fun onProductFetchedFailure(response: AMProductResponse) {}

    override fun onProductPurchasedSuccess(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {}

    override fun onProductPurchasedFailure(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {}

    override fun contentViewId(): Int {
        return R.layout.fragment_register
    }

    override fun initFragmentVariables() {
        presenter = AMAccountPresenter(this)
    }

    override fun configSubViewsOf(view: View) {
        with(view) {
            mBackButton = findViewById(R.id.mBackButton)
            mBackButton.setOnClickListener {
                onClickedBackButton()
            }

            mRequestButton = findViewById(R.id.mRequestButton)
            mRequestButton.setOnClickListener {
                onClickedRequestButton()
            }

            mTermButton = findViewById(R.id.mTermButton)
            mTermButton.setOnClickListener {
                onClickedTermButton()
            }

            mUsernameEditText = findViewById(R.id.mUsernameEditText)
            mPasswordEditText = findViewById(R.id.mPasswordEditText)
            mConfirmPasswordEditText = findViewById(R.id.mConfirmPasswordEditText)
            mAgreedCheckBox = findViewById(R.id.mAgreedCheckBox)

            // Because the box starts checked, a user who never touches it registers without seeing
            // the terms dialog.
            mAgreedCheckBox.isChecked = true
        }
    }

    /**
     * The back stack is popped only when the host is an AMAuthenActivity; under any other host the
     * safe cast gives null and the tap does nothing.
     */
    private fun onClickedBackButton() {
        (activity as? AMAuthenActivity)?.popBackStack()
    }

    private fun onClickedTermButton() {
        val intent = Intent(activity, AMWebViewActivity::class.java)
        // The shared terms content and a localized title are passed as extras for the web view
        // screen to display.
        intent.putExtra(AMWebViewActivity.PARAM_CONTENT, AMTerm.shared.content)
        intent.putExtra(AMWebViewActivity.PARAM_TITLE, resources.getString(R.string.term))
        startActivity(intent)
    }

    private fun onClickedRequestButton() {
        // Taps made while a request is in flight are ignored, so a double tap cannot send two
        // registrations.
        if (presenter.isRequesting) {
            return
        }

        val request = getRequest()

        // A null request means validation failed and a message is already showing. The terms check
        // runs only after all fields pass, so bad input is reported before the agreement prompt.
        request?.let {
            if (mAgreedCheckBox.isChecked) {
                presenter.register(request)
            } else {
                showConfirmTerm()
            }
        }
    }

    /**
     * Both dialog buttons only dismiss the dialog; neither ticks the box nor registers, so the
     * user must tick it and tap again.
     */
    private fun showConfirmTerm() {
        val builder =
            AlertDialog.Builder(activity)
                .setTitle(resources.getString(R.string.title_warning))
                .setMessage(resources.getString(R.string.message_agree_term))
                .setPositiveButton(resources.getString(R.string.button_yes)) { dialogInterface, i ->
                    dialogInterface.dismiss()
                }
                .setNegativeButton(resources.getString(R.string.button_no)) { dialogInterface, i ->
                    dialogInterface.dismiss()
                }
        builder.create().show()
    }

    /**
     * Checks run in order: username, then password, then confirmation. The first failure shows one
     * message and returns null. For example, a valid username and password with a differing
     * confirmation shows only the confirmation error.
     */
    @SuppressLint("StringFormatMatches")
    private fun getRequest(): AMRegisterRequest? {
        val request = AMRegisterRequest()

        request.username = mUsernameEditText.text.toString().trim()
        if (!request.username.isUsername()) {
            val title: String = getString(
                R.string.title_warning
            )
            val message: String = getString(
                R.string.message_invalid_username, AMConstants.USERNAME_MIN_CHARACTERS, AMConstants.USERNAME_MAX_CHARACTERS
            )
            // This assumes the fragment is attached, since activity!! throws when activity is
            // null; focus moves only if the dialog reports confirmed.
            activity!!.showMessage(title, message) { confirmed ->
                if (confirmed) {
                    mUsernameEditText.requestFocus()
                }
            }
            return null
        }

        request.password = mPasswordEditText.text.toString().trim()
        if (!request.password.isPassword()) {
            val title: String = getString(
                R.string.title_warning
            )
            val message: String = getString(
                R.string.message_invalid_password, AMConstants.PASSWORD_MIN_CHARACTERS, AMConstants.PASSWORD_MAX_CHARACTERS
            )
            activity!!.showMessage(title, message) { confirmed ->
                if (confirmed) {
                    mPasswordEditText.requestFocus()
                }
            }
            return null
        }

        // Both sides are trimmed, so "abc " in the confirmation field matches a password typed as
        // "abc".
        if (mConfirmPasswordEditText.text.toString().trim() != request.password) {
            val title: String = getString(
                R.string.title_warning
            )
            val message: String = getString(
                R.string.message_confirm_password_error
            )
            activity!!.showMessage(title, message) { confirmed ->
                if (confirmed) {
                    mConfirmPasswordEditText.requestFocus()
                }
            }
            return null
        }

        return request
    }

    /**
     * Clearing the editors' Editable text keeps the same views bound.
     */
    private fun clearForms() {
        mUsernameEditText.text.clear()
        mPasswordEditText.text.clear()
        mConfirmPasswordEditText.text.clear()

        mUsernameEditText.requestFocus()
    }

    companion object {
        /**
         * Holds the simple class name, "AMRegisterFragment".
         */
        val TAG: String = AMRegisterFragment::class.java.simpleName
    }

}
