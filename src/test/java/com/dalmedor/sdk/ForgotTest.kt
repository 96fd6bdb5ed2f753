/*
 * Tests of the forgot-password form on the sign-in screen. A matching username and email gets a
 * new password sent and returns to login. A malformed email is stopped locally, and a mismatching
 * one is refused by the server.
 */
package com.dalmedor.sdk

import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMAuthenActivity
import com.dalmedor.sdk.scenes.fragments.AMForgotFragment
import com.dalmedor.sdk.scenes.fragments.AMLoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ForgotTest : SdkTest() {
    private fun openForgot(): AMAuthenActivity {
        // Signing in and then out leaves player01 registered but nobody signed in, so the menu
        // opens the sign-in screen.
        signIn()
        AMUser.logout()
        val screen = openSignIn()
        click(screen, R.id.mForgotButton)
        return screen
    }

    private fun request(screen: AMAuthenActivity, username: String, email: String) {
        fill(screen, R.id.mUsernameEditText, username)
        fill(screen, R.id.mEmailEditText, email)
        click(screen, R.id.mRequestButton)
    }

    @Test
    fun matchingEmailSendsPasswordAndGoesBack() {
        val screen = openForgot()
        request(screen, "player01", "player01@example.com")
        waitFor("back to login") {
            screen.supportFragmentManager.findFragmentById(R.id.mFragmentContainer) is AMLoginFragment
        }
        assertEquals("Mật khẩu mới đã được gửi tới player01@example.com", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wrongEmailToastsAndClearsAndInvalidEmailSendsNothing() {
        val screen = openForgot()
        request(screen, "player01", "not-an-email")
        // The email check runs before any request, so a warning dialog is shown and the server
        // gets no forgot call.
        assertEquals(screen.getString(R.string.message_invalid_email), latestDialogMessage())
        assertTrue(server.callsTo("password/forgot").isEmpty())

        request(screen, "player01", "other@example.com")
        waitFor("failure toast") { ShadowToast.getTextOfLatestToast() == "Tài khoản và email không khớp" }
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.mFragmentContainer) is AMForgotFragment)
        // After the refusal the form stays open and only the email field is cleared.
        assertEquals("", text(screen, R.id.mEmailEditText))
    }
}
