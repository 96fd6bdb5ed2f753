/*
 * Robolectric tests of the account part of the SDK menu, run against the local test server from
 * SdkTest. They cover which panel buttons the config shows, changing the password, accounts made
 * by social and quick login, profile updates and logout. Most tests sign player01 in first and
 * reach the account screen through the demo app's menu button. Server answers come on another
 * thread, so each result is awaited with waitFor before asserting.
 */
package com.dalmedor.sdk

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import com.dalmedor.sdk.commons.AMPreferences
import com.dalmedor.sdk.demo.MainActivity
import com.dalmedor.sdk.models.AMLoginSocialProvider
import com.dalmedor.sdk.models.AMRegisterRequest
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMMenuActivity
import com.dalmedor.sdk.scenes.fragments.AMAccountFragment
import com.dalmedor.sdk.services.AMServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class AccountTest : SdkTest() {
    /**
     * Kept so the logout test can read the demo's log view after the menu has finished.
     */
    private lateinit var demo: MainActivity

    private fun openAccount(): AMMenuActivity {
        demo = startDemo()
        // The cast holds only when someone is signed in; otherwise the menu button opens the
        // sign-in screen.
        val menu = tapMenu(demo) as AMMenuActivity
        click(menu, R.id.mAccountButton)
        return menu
    }

    @Test
    fun panelShowsButtonsByConfigFlags() {
        signIn()
        val menu = tapMenu(startDemo())
        assertTrue(isShown(menu, R.id.mPaymentButton) && isShown(menu, R.id.mAccountButton) && isShown(menu, R.id.mNewsFanpageButton))

        // A fresh demo and menu are started after reconfigure, so the panel is built from the new
        // flags; the account button does not depend on them.
        reconfigure("payment" to 0, "news_social" to 0)
        val next = tapMenu(startDemo())
        assertFalse(isShown(next, R.id.mPaymentButton) || isShown(next, R.id.mNewsFanpageButton))
        assertTrue(isShown(next, R.id.mAccountButton))
    }

    @Test
    fun changePasswordNeedsTheOldOne() {
        signIn()
        val menu = openAccount()
        click(menu, R.id.mChangePasswordButton)
        assertEquals("Tài khoản: player01", text(menu, R.id.mUsernameTextView))

        fill(menu, R.id.mOldPasswordEditText, "wrong12")
        fill(menu, R.id.mNewPasswordEditText, "secret2")
        fill(menu, R.id.mConfirmPasswordEditText, "secret2")
        click(menu, R.id.mRequestButton)
        // The server rejects the wrong old password: the form stays open and the new password
        // field is emptied.
        waitFor("failure toast") { ShadowToast.getTextOfLatestToast() == "Mật khẩu cũ không đúng" }
        assertEquals("", text(menu, R.id.mNewPasswordEditText))

        fill(menu, R.id.mOldPasswordEditText, "secret1")
        fill(menu, R.id.mNewPasswordEditText, "secret2")
        fill(menu, R.id.mConfirmPasswordEditText, "secret2")
        click(menu, R.id.mRequestButton)
        waitFor("back to the account screen") {
            menu.supportFragmentManager.findFragmentById(R.id.mFragmentContainer) is AMAccountFragment
        }
        assertEquals("Đổi mật khẩu thành công", ShadowToast.getTextOfLatestToast())
        // single() also checks that the change did not add a second player.
        assertEquals("secret2", server.players.single().password)
    }

    @Test
    fun socialPlayerCannotChangePassword() {
        val request = AMRegisterRequest()
        request.socialId = "g77"
        request.provider = AMLoginSocialProvider.google
        // Signs in through the service directly, skipping the provider SDKs; the callback comes on
        // another thread, hence the wait.
        AMServices.shared.loginSocial(request) {}
        waitFor("social sign-in") { AMUser.shared.isLoggedIn() }
        assertFalse(isShown(openAccount(), R.id.mChangePasswordButton))
    }

    @Test
    fun profileUpdateSavesEmailAndMobile() {
        signIn()
        val menu = openAccount()
        click(menu, R.id.mUpdateProfileButton)
        // A normal account cannot edit its username, so that field is hidden.
        assertFalse(isShown(menu, R.id.mUsernameEditText))
        fill(menu, R.id.mEmailEditText, "new@example.com")
        fill(menu, R.id.mMobileEditText, "0912345678")
        click(menu, R.id.mRequestButton)
        waitFor("profile update") { ShadowToast.getTextOfLatestToast() == "Cập nhật thông tin thành công" }

        assertEquals("0912345678", AMUser.shared.mobile)
        assertEquals("Email: new@example.com", text(menu, R.id.mEmailTextView))
        // updateProfile fills userId from the signed-in user, and the server must have received
        // exactly one profile call carrying it.
        assertEquals(AMUser.shared.userId.toString(), server.callsTo("profile").single().params["userId"])
    }

    @Test
    fun quickLoginPlayerSetsUsernameAndPasswordInProfile() {
        AMServices.shared.quickLogin {}
        waitFor("quick login") { AMUser.shared.isLoggedIn() }
        val menu = openAccount()
        // A quick-login account starts without a password to change.
        assertFalse(isShown(menu, R.id.mChangePasswordButton))
        click(menu, R.id.mUpdateProfileButton)
        fill(menu, R.id.mUsernameEditText, "owner001")
        fill(menu, R.id.mPasswordEditText, "secret9")
        click(menu, R.id.mRequestButton)
        waitFor("profile update") { ShadowToast.getTextOfLatestToast() == "Cập nhật thông tin thành công" }

        // After the update the account has a username and password, so the change-password option
        // becomes available.
        assertEquals("owner001", AMUser.shared.username_parameter)
        assertTrue(AMUser.shared.canChangePassword)
        assertTrue(isShown(menu, R.id.mUsernameTextView))
    }

    @Test
    fun logoutAfterConfirmSignsOutAndTellsTheDelegate() {
        signIn()
        val menu = openAccount()
        click(menu, R.id.mLogoutButton)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(menu.getString(R.string.message_confirm_logout), latestDialogMessage())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted to the main looper after the click, such as the logout and
        // finishing the menu.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(AMUser.shared.isLoggedIn())
        // Reloading the user from storage proves the logout was saved, not just applied in memory.
        AMUser.open()
        assertFalse(AMUser.shared.isLoggedIn())
        // The server id preference survives logout.
        assertEquals("123456", AMPreferences.shared.serverId)
        assertTrue(menu.isFinishing)
        assertTrue(demo.findViewById<TextView>(R.id.mLogTextView).text.contains("onAccountLoggedOut"))
    }
}
