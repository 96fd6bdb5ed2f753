/*
 * Runs the username and password login screen inside the authentication activity: it binds the
 * form, checks the input and passes requests to an account presenter whose callbacks drive the
 * screen. The presenter must exist before any click arrives, because the login handlers read its
 * isRequesting flag. Between onStartRequesting and onStopRequesting a loading indicator is shown.
 * The remember choice and any saved credentials live in AMPreferences.shared: they fill the form
 * when the screen is set up and are written again after a successful login. Facebook, Google,
 * forgot-password and register actions are handed to the host activity.
 */
package com.dalmedor.sdk.scenes.fragments

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import com.dalmedor.sdk.R
import com.dalmedor.sdk.commons.AMConstants
import com.dalmedor.sdk.commons.AMPreferences
import com.dalmedor.sdk.commons.isPassword
import com.dalmedor.sdk.commons.isUsername
import com.dalmedor.sdk.commons.showMessage
import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMConfig
import com.dalmedor.sdk.models.AMProduct
import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMRegisterRequest
import com.dalmedor.sdk.models.AMRegisterResponse
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMAuthenActivity
import com.dalmedor.sdk.scenes.presenters.AMAccountDelegate
import com.dalmedor.sdk.scenes.presenters.AMAccountPresenter
import com.android.billingclient.api.Purchase

internal class AMLoginFragment : AMBaseFragment(), AMAccountDelegate {

	/*
	 * Property
	 */

	private lateinit var mUsernameEditText: EditText
	private lateinit var mPasswordEditText: EditText
	private lateinit var mFacebookButton: ImageButton
	private lateinit var mGoogleButton: ImageButton
	private lateinit var mForgotButton: Button
	private lateinit var mRegisterButton: Button
	private lateinit var mLoginButton: Button
	private lateinit var mCloseButton: ImageButton
	private lateinit var mQuickButton: Button
	private lateinit var mRememberCheckbox: CheckBox

	/**
	 * Has no backing field, so every read and write goes to the shared preferences and the choice
	 * outlasts this fragment instance.
	 */
	private var rememberAccount: Boolean
		get() = AMPreferences.shared.isRememberAccount
		set(value) {
			AMPreferences.shared.isRememberAccount = value
		}

	companion object {
		/**
		 * Holds the simple class name, "AMLoginFragment".
		 */
		val TAG: String = AMLoginFragment::class.java.simpleName
	}

	// Presenter
	private lateinit var presenter: AMAccountPresenter

	/*
	 * Override
	 */

	override fun contentViewId(): Int = R.layout.fragment_login

	override fun initFragmentVariables() {
		// The fragment passes itself as the delegate, so the presenter's results arrive at the
		// overrides below.
		presenter = AMAccountPresenter(this)
	}

	override fun configSubViewsOf(view: View) {
		//EditText
		mUsernameEditText = view.findViewById(R.id.mUsernameEditText)
		mPasswordEditText = view.findViewById(R.id.mPasswordEditText)

		//Closebutton
		mCloseButton = view.findViewById(R.id.mCloseButton)
		mCloseButton.setOnClickListener { onClickedCloseButton() }

		mFacebookButton = view.findViewById(R.id.mFacebookButton)
		mFacebookButton.setOnClickListener { onClickedFacebookButton() }

		mGoogleButton = view.findViewById(R.id.mGoogleButton)
		mGoogleButton.setOnClickListener { onClickedGoogleButton() }

		mForgotButton = view.findViewById(R.id.mForgotButton)
		mForgotButton.setOnClickListener { onClickedForgotButton() }

		mRegisterButton = view.findViewById(R.id.mRegisterButton)
		mRegisterButton.setOnClickListener { onClickedRegisterButton() }

		mQuickButton = view.findViewById(R.id.mQuickButton)
		mQuickButton.setOnClickListener { onClickedQuickButton() }

		mLoginButton = view.findViewById(R.id.mLoginButton)
		mLoginButton.setOnClickListener { onClickedLoginButton() }

		mRememberCheckbox = view.findViewById(R.id.mRememberCheckbox)
		// The listener ignores its arguments and reads isChecked, so each toggle is written to
		// preferences at once.
		mRememberCheckbox.setOnCheckedChangeListener { _, _ -> rememberAccount = mRememberCheckbox.isChecked }

		// The box is set to the value already stored, so even if the listener fires it writes back
		// the same value.
		mRememberCheckbox.isChecked = rememberAccount
		// The credentials filled in here are the ones onAccountLoggedInSuccess saved while
		// remember was on.
		if (rememberAccount) {
			mUsernameEditText.setText(AMPreferences.shared.accountUsername)
			mPasswordEditText.setText(AMPreferences.shared.accountPassword)
		}

		// This case is not require show quick button
		if (!AMConfig.shared.isQuickLogin) {
			// GONE also removes the button from the layout, so quick login cannot be reached from
			// this screen.
			mQuickButton.visibility = View.GONE
		}
	}

	/*
	 * Override
	 */

	override fun onStartRequesting() {
		showLoading()
	}

	override fun onStopRequesting() {
		hideLoading()
	}

	/**
	 * The fields are saved as they read now, trimmed as getRequest trims them, and only if
	 * remember is checked at this moment. Finishing the host activity closes the whole login flow.
	 */
	override fun onAccountLoggedInSuccess(response: AMRegisterResponse) {
		Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()
		if (rememberAccount) {
			AMPreferences.shared.accountUsername = mUsernameEditText.text.toString().trim()
			AMPreferences.shared.accountPassword = mPasswordEditText.text.toString().trim()
		}
		activity!!.finish()
	}

	/**
	 * On failure both fields are emptied and focus returns to the username field, so the user
	 * starts over.
	 */
	override fun onAccountLoggedInFailure(response: AMRegisterResponse) {
		Toast.makeText(activity, response.msg, Toast.LENGTH_SHORT).show()

		clearForms()
	}

	override fun onAccountRegisteredSuccess(response: AMRegisterResponse) {

	}

	override fun onAccountRegisteredFailure(response: AMRegisterResponse) {

	}

	override fun onPasswordRequestedSuccess(response: AMBaseResponse) {

	}

	override fun onPasswordRequestedInFailure(response: AMBaseResponse) {

	}

	override fun onPasswordChangedSuccess(response: AMBaseResponse) {

	}

	override fun onPasswordChangedFailure(response: AMBaseResponse) {

	}

	override fun onProfileUpdatedSuccess(response: AMBaseResponse) {

	}

	override fun onProfileUpdatedFailure(response: AMBaseResponse) {

	}

	override fun onAccountLoggedOut(user: AMUser) {

	}

	override fun onProductFetchedSuccess(response: AMProductResponse) {

	}

	override fun onProductFetchedFailure(response: AMProductResponse) {

	}

	override fun onProductPurchasedSuccess(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {

	}

	override fun onProductPurchasedFailure(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {

	}

	/*
	 * Click Events
	 */

	private fun onClickedFacebookButton() {
		(activity as? AMAuthenActivity)?.signInByFacebook()
	}

	/**
	 * As with the Facebook handler, the safe cast turns the click into a no-op when the host is
	 * not AMAuthenActivity.
	 */
	private fun onClickedGoogleButton() {
		(activity as? AMAuthenActivity)?.signInByGoogle()
	}

	private fun onClickedForgotButton() {
		(activity as? AMAuthenActivity)?.replaceFragment(AMForgotFragment(), AMForgotFragment.TAG)
	}

	private fun onClickedRegisterButton() {
		(activity as? AMAuthenActivity)?.replaceFragment(AMRegisterFragment(), AMRegisterFragment.TAG)
	}

	private fun onClickedQuickButton() {
		// Taps are ignored while any presenter request is in progress, so a double tap cannot
		// start a second login.
		if (presenter.isRequesting) return

		presenter.quickLogin()
	}

	private fun onClickedLoginButton() {
		// The same in-flight guard runs before validation, so no warning dialog appears while a
		// request is pending.
		if (presenter.isRequesting) return

		// Get the request and validate it.
		val request = getRequest() ?: return

		// Login to our server.
		presenter.login(request)
	}

	private fun onClickedCloseButton() {
		activity?.finish()
	}

	/*
	 * Private Methods
	 */
	private fun getRequest(): AMRegisterRequest? {
		// Username is checked before password and checking stops at the first failure. For
		// example, a valid username with a bad password shows the password message with
		// PASSWORD_MIN_CHARACTERS and PASSWORD_MAX_CHARACTERS, and a true dialog result focuses
		// the password field.
		val request = AMRegisterRequest()

		request.username = mUsernameEditText.text.toString().trim()
		if (!request.username.isUsername()) {
			activity!!.showMessage(getString(R.string.title_warning), getString(R.string.message_invalid_username,
					AMConstants.USERNAME_MIN_CHARACTERS, AMConstants.USERNAME_MAX_CHARACTERS))
			{ result -> if (result) mUsernameEditText.requestFocus() }
			// Returning null makes onClickedLoginButton return without calling the presenter.
			return null
		}

		request.password = mPasswordEditText.text.toString().trim()
		if (!request.password.isPassword()) {
			activity!!.showMessage(getString(R.string.title_warning), getString(R.string.message_invalid_password,
					AMConstants.PASSWORD_MIN_CHARACTERS, AMConstants.PASSWORD_MAX_CHARACTERS))
			{ result -> if (result) mPasswordEditText.requestFocus() }
			return null
		}

		return request
	}

	private fun clearForms() {
		mUsernameEditText.text.clear()
		mPasswordEditText.text.clear()

		mUsernameEditText.requestFocus()
	}

	/*
	 * Internal Methods
	 */

	fun loginBySocial(request: AMRegisterRequest) {
		// Social results go through the same presenter, so success and failure reach the same
		// login callbacks as a form login.
		presenter.loginSocial(request)
	}
}
