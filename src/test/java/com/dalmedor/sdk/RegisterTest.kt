/*
 * Exercises the registration form of AMAuthenActivity and its fragment stack, reached by opening
 * the sign-in screen and pressing register. register fills the username and both password fields
 * and presses the request button. Answers come from AccountServer, which keeps players in memory
 * for the whole test, so a name registered earlier in the same test is refused. The tests check
 * the toast, the signed-in user, the analytics log, the local checks that stop a request, and the
 * terms page.
 */
package com.dalmedor.sdk

import android.os.Looper
import android.webkit.WebView
import com.dalmedor.sdk.models.AMTerm
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMAuthenActivity
import com.dalmedor.sdk.scenes.activities.AMWebViewActivity
import com.dalmedor.sdk.scenes.fragments.AMLoginFragment
import com.dalmedor.sdk.scenes.fragments.AMRegisterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class RegisterTest : SdkTest() {
    private fun openRegister(): AMAuthenActivity {
        val screen = openSignIn()
        click(screen, R.id.mRegisterButton)
        return screen
    }

    private fun register(screen: AMAuthenActivity, username: String, password: String, confirm: String = password) {
        fill(screen, R.id.mUsernameEditText, username)
        fill(screen, R.id.mPasswordEditText, password)
        fill(screen, R.id.mConfirmPasswordEditText, confirm)
        click(screen, R.id.mRequestButton)
    }

    @Test
    fun removingAFragmentMakesTheOneBelowCurrent() {
        // Each of the three removal calls, starting from a register fragment on top, must leave
        // the login fragment current.
        val screen = openRegister()
        screen.removeCurrentFragmentInBackStack()
        assertTrue(screen.mCurrentFragment is AMLoginFragment)

        screen.addFragment(AMRegisterFragment())
        // Idling runs any posted fragment transaction, so the next removal finds the register
        // fragment on top.
        shadowOf(Looper.getMainLooper()).idle()
        screen.removeCurrentFragment()
        assertTrue(screen.mCurrentFragment is AMLoginFragment)

        screen.addFragment(AMRegisterFragment())
        shadowOf(Looper.getMainLooper()).idle()
        screen.removeFragment(screen.mCurrentFragment)
        assertTrue(screen.mCurrentFragment is AMLoginFragment)
    }

    @Test
    fun registrationSignsInTracksAndCloses() {
        val screen = openRegister()
        register(screen, "newbie01", "secret1")
        waitFor("registration") { screen.isFinishing }

        // The toast repeats the message from AccountServer.register, with demo_game as the game
        // sent in the request.
        assertEquals("Đăng ký thành công tài khoản newbie01 cho demo_game", ShadowToast.getTextOfLatestToast())
        assertEquals("newbie01", AMUser.shared.username_parameter)
        assertTrue(trackedEvents().any { it.startsWith("đăng_ký") && it.contains("username=newbie01") })
    }

    @Test
    fun takenUsernameToastsAndClearsForm() {
        signIn("taken001")
        // logout leaves the server's player list untouched, so taken001 stays taken.
        AMUser.logout()
        val screen = openRegister()
        register(screen, "taken001", "secret1")
        // The failure is answered over HTTP, so the test polls for the toast instead of checking
        // it at once.
        waitFor("failure toast") { ShadowToast.getTextOfLatestToast() == "Tài khoản taken001 đã tồn tại" }

        assertFalse(screen.isFinishing)
        assertEquals("", text(screen, R.id.mUsernameEditText))
        assertEquals("", text(screen, R.id.mConfirmPasswordEditText))
    }

    @Test
    fun mismatchedConfirmationOrUntickedTermsSendNothing() {
        val screen = openRegister()
        register(screen, "newbie01", "secret1", "secret2")
        assertEquals(screen.getString(R.string.message_confirm_password_error), latestDialogMessage())

        // After this click the terms box counts as unticked, so a matching password still fails,
        // this time with the terms message.
        click(screen, R.id.mAgreedCheckBox)
        register(screen, "newbie01", "secret1")
        assertEquals(screen.getString(R.string.message_agree_term), latestDialogMessage())
        // Neither attempt reached the server, since both were stopped before a request was sent.
        assertTrue(server.callsTo("register").isEmpty())
    }

    @Test
    fun termsButtonShowsTheServersTerms() {
        val screen = openRegister()
        click(screen, R.id.mTermButton)
        val page: AMWebViewActivity = startNext(screen)

        assertEquals(screen.getString(R.string.term), text(page, R.id.mTitleTextView))
        val loaded = shadowOf(page.findViewById<WebView>(R.id.mWebView)).lastLoadDataWithBaseURL
        // The terms are loaded as HTML data, not from a URL. The content is AccountServer's term
        // answer, which includes the game name from the request.
        assertEquals(AMTerm.shared.content, loaded.data)
        assertTrue(loaded.data.contains("demo_game"))
    }
}
