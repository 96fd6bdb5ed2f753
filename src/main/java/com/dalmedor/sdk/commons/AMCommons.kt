/*
 * Shared helpers for the SDK: hashing and RSA key loading, checks for sign-in form input, dialogs
 * and the soft keyboard, location permission, and the entry point that opens the SDK screens. The
 * input checks are pure and read their length limits from AMConstants. The dialog helpers report
 * the user's choice through a Boolean callback. showSdkMenu stores the delegate in
 * AMAccountPresenter, then starts either the sign-in or the menu activity depending on the saved
 * user.
 */
package com.dalmedor.sdk.commons

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Base64
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import com.dalmedor.sdk.R
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMAuthenActivity
import com.dalmedor.sdk.scenes.activities.AMMenuActivity
import com.dalmedor.sdk.scenes.presenters.AMAccountDelegate
import com.dalmedor.sdk.scenes.presenters.AMAccountPresenter
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec

/**
 * Algorithm name that toPrivateKey passes to KeyFactory, so the key text must hold an RSA key.
 */
const val CRYPTO_METHOD = "RSA"
const val CRYPTO_BITS = 2048
const val CRYPTO_TRANSFORM = "SHA1"

fun String.md5(): String {
    val md5 = MessageDigest.getInstance("MD5")
    val bytes = md5.digest(this.toByteArray())
    // Each of the 16 digest bytes becomes two lower-case hex digits, so the result is always 32
    // characters; a negative byte such as -1 prints as "ff".
    return bytes.joinToString("") { String.format("%02x", it) }
}

fun String.sha1(): String {
    // Has the same lower-case hex form as md5, 40 characters long, computed by HashUtils over the
    // UTF-8 bytes.
    return HashUtils.sha1(this)
}

@Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
fun String.toPrivateKey(): PrivateKey {
    // The receiver is Base64 text of a PKCS#8-encoded key. Malformed Base64 throws
    // IllegalArgumentException here, and bytes that are not a PKCS#8 RSA key make generatePrivate
    // throw InvalidKeySpecException.
    val decoded: ByteArray = Base64.decode(this, Base64.DEFAULT)
    val spec = PKCS8EncodedKeySpec(decoded)
    val kf: KeyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
    return kf.generatePrivate(spec)
}

/**
 * Puts the platform name in front of the release string, for example "Android 13".
 */
fun osName(): String = "Android ${Build.VERSION.RELEASE}"

/**
 * Allows only ASCII letters, digits and underscore, with a length inside the AMConstants bounds,
 * both ends inclusive. For example "player_01" passes, while "player.01" or any space fails.
 */
fun String.isUsername(): Boolean =
    matches(Regex("^[a-zA-Z0-9_]{${AMConstants.USERNAME_MIN_CHARACTERS},${AMConstants.USERNAME_MAX_CHARACTERS}}$"))

/**
 * Any character except whitespace is allowed, and the length bounds are inclusive; a single space
 * anywhere rejects an otherwise valid password.
 */
fun String.isPassword(): Boolean =
    length in AMConstants.PASSWORD_MIN_CHARACTERS..AMConstants.PASSWORD_MAX_CHARACTERS && none { it.isWhitespace() }

fun String.isEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * Accepts an optional leading plus, then only digits: at least MOBILE_MIN_CHARACTERS of them and
 * no upper limit. The plus does not count toward the minimum, and spaces or dashes fail.
 */
fun String.isPhone(): Boolean = matches(Regex("^\\+?[0-9]{${AMConstants.MOBILE_MIN_CHARACTERS},}$"))

/**
 * A warning with one button; the callback gets true when it is tapped, false when the dialog is
 * cancelled.
 */
fun Activity.showMessage(title: String, message: String, onResult: (Boolean) -> Unit) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
            // dismiss does not fire the cancel listener, so the callback runs once per dialog.
            onResult(true)
        }
        .setOnCancelListener { onResult(false) }
        .show()
}

/**
 * A yes/no question; the callback gets true only for yes.
 */
fun showConfirm(fragment: Fragment, title: String, message: String, onResult: (Boolean) -> Unit) {
    // The fragment must be attached, because its activity is the dialog context and getString
    // needs it for the button labels.
    AlertDialog.Builder(fragment.activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(fragment.getString(R.string.button_yes)) { _, _ -> onResult(true) }
        .setNegativeButton(fragment.getString(R.string.button_no)) { _, _ -> onResult(false) }
        .setOnCancelListener { onResult(false) }
        .show()
}

fun dismissKeyboard(activity: Activity) {
    // The window token comes from the focused view; with nothing focused there is no keyboard to
    // hide, so nothing is done.
    val view = activity.currentFocus ?: return
    val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Checks only the fine permission, so a grant of coarse location alone returns false.
 */
fun Context.hasAccessLocationPermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

fun requestAccessLocationPermission(activity: Activity) {
    // Asks for both fine and coarse location; the answer arrives in the activity's
    // onRequestPermissionsResult under REQUEST_PERMISSION_ACCESS_LOCATION_CODE.
    ActivityCompat.requestPermissions(activity,
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        AMConstants.REQUEST_PERMISSION_ACCESS_LOCATION_CODE)
}

/**
 * Opens the SDK: the sign-in screens when nobody is signed in, else the menu. Every screen's
 * callbacks also reach the given delegate.
 */
fun showSdkMenu(activity: Activity, delegate: AMAccountDelegate) {
    // The delegate is set before the screen starts, so it is already in place when that screen
    // reports back.
    AMAccountPresenter.setDelegate(delegate)
    // The choice is made fresh at each call from the stored sign-in state.
    val screen = if (AMUser.shared.isNotLoggedIn()) AMAuthenActivity::class.java else AMMenuActivity::class.java
    activity.startActivity(Intent(activity, screen))
}
