/*
 * Robolectric tests of the sign-in screen against the local test server on port 8765. They cover
 * password login and what it stores, tracks and registers, a dropped connection, wrong and
 * malformed input, and the remember checkbox. They also cover quick and social login, and the
 * location permission and fixes that feed request params. Each test opens the screen through
 * SdkTest's openSignIn and waits with waitFor for answers arriving on OkHttp's thread.
 */
package com.dalmedor.sdk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.CheckBox
import com.dalmedor.sdk.commons.AMConstants
import com.dalmedor.sdk.commons.AMLocation
import com.dalmedor.sdk.commons.AMPreferences
import com.dalmedor.sdk.models.AMLoginSocialProvider
import com.dalmedor.sdk.models.AMRegisterRequest
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.fragments.AMLoginFragment
import com.dalmedor.sdk.services.AMServices
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class LoginTest : SdkTest() {
    private fun registeredPlayer() {
        signIn()
        // Leaves player01 on the server with nobody signed in.
        AMUser.logout()
    }

    private fun login(screen: Activity, username: String, password: String) {
        fill(screen, R.id.mUsernameEditText, username)
        fill(screen, R.id.mPasswordEditText, password)
        click(screen, R.id.mLoginButton)
    }

    @Test
    fun goodPasswordSavesUserTracksRegistersDeviceAndCloses() {
        registeredPlayer()
        val screen = openSignIn()
        login(screen, "player01", "secret1")
        // The screen finishes only after a successful login, so finishing marks the end of the
        // login.
        waitFor("login") { screen.isFinishing }

        assertEquals("Đăng nhập thành công", ShadowToast.getTextOfLatestToast())
        assertEquals("player01", AMUser.shared.username_parameter)
        // The saved user is kept in preferences under AMUser.TAG.
        assertTrue(AMPreferences.shared.string(AMUser.TAG).contains("player01"))
        // The login event is tracked with the request params, which include the username.
        assertTrue(trackedEvents().any { it.startsWith("đăng_nhập") && it.contains("username=player01") })
        // Device registration runs after the login answer, so it is awaited separately.
        waitFor("device registration") { server.devices.containsKey("player01_device42") }
        // The device response is logged under AMServices.TAG, and the player's email must not
        // appear in those logs.
        assertTrue(ShadowLog.getLogsForTag(AMServices.TAG).none { it.msg.contains("player01@example.com") })
    }

    @Test
    fun droppedConnectionReportsAFailure() {
        registeredPlayer()
        val screen = openSignIn()
        // The test server is stopped so a raw socket can take its port.
        server.stop()
        ServerSocket(8765).use { listener ->
            // Headers promise a longer body than is sent before the connection ends.
            thread { listener.accept().apply { getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 99\r\n\r\n{".toByteArray()); shutdownOutput() } }
            login(screen, "player01", "secret1")
            waitFor("failure toast") { ShadowToast.shownToastCount() > 0 }
        }
        // The transport error text is shown as the toast, and nothing is signed in.
        assertEquals("unexpected end of stream", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing || AMUser.shared.isLoggedIn())
    }

    @Test
    fun wrongPasswordToastsAndClearsForm() {
        registeredPlayer()
        val screen = openSignIn()
        login(screen, "player01", "wrong12")
        // After a wrong password a failure toast appears, the screen stays open and both fields
        // are cleared, as the next asserts check.
        waitFor("failure toast") { ShadowToast.getTextOfLatestToast() == "Sai tài khoản hoặc mật khẩu" }

        assertFalse(screen.isFinishing)
        assertFalse(AMUser.shared.isLoggedIn())
        assertEquals("", text(screen, R.id.mUsernameEditText))
        assertEquals("", text(screen, R.id.mPasswordEditText))
    }

    @Test
    fun invalidInputShowsWarningAndSendsNothing() {
        val screen = openSignIn()
        login(screen, "ab", "secret1")
        // The warning is compared with the message built with 6 and 16 as the limits.
        assertEquals(screen.getString(R.string.message_invalid_username, 6, 16), latestDialogMessage())

        login(screen, "player01", "123")
        assertEquals(screen.getString(R.string.message_invalid_password, 6, 16), latestDialogMessage())
        // Neither bad input reaches the server.
        assertTrue(server.callsTo("login").isEmpty())
    }

    @Test
    fun rememberedAccountFillsTheFormNextTime() {
        registeredPlayer()
        val screen = openSignIn()
        // Remember is off by default.
        assertFalse(screen.findViewById<CheckBox>(R.id.mRememberCheckbox).isChecked)
        click(screen, R.id.mRememberCheckbox)
        login(screen, "player01", "secret1")
        waitFor("login") { screen.isFinishing }

        AMUser.logout()
        val next = openSignIn()
        // The next screen restores both the checkbox and the saved username and password.
        assertTrue(next.findViewById<CheckBox>(R.id.mRememberCheckbox).isChecked)
        assertEquals("player01", text(next, R.id.mUsernameEditText))
        assertEquals("secret1", text(next, R.id.mPasswordEditText))
    }

    @Test
    fun quickLoginSignsInByDeviceIdWhenTheConfigOffersIt() {
        val screen = openSignIn()
        assertTrue(isShown(screen, R.id.mQuickButton))
        click(screen, R.id.mQuickButton)
        waitFor("quick login") { screen.isFinishing }

        assertTrue(AMUser.shared.isQuickLogin())
        // The quick-login request carries the device id set up for the test.
        assertEquals("device42", server.callsTo("login/quick").single().params["deviceId"])

        AMUser.logout()
        // With quick_login off in the config, the button is hidden on a newly opened screen.
        reconfigure("quick_login" to 0)
        assertFalse(isShown(openSignIn(), R.id.mQuickButton))
    }

    @Test
    fun socialAnswerSignsInThroughTheServer() {
        val screen = openSignIn()
        val request = AMRegisterRequest()
        request.socialId = "fb1001"
        request.provider = AMLoginSocialProvider.facebook
        (screen.mCurrentFragment as AMLoginFragment).loginBySocial(request)
        waitFor("social login") { screen.isFinishing }

        assertEquals("facebook", AMUser.shared.user_from_value)
        // A social account has no SDK password, so it cannot change one.
        assertFalse(AMUser.shared.canChangePassword)
    }

    @Test
    fun socialButtonsStartTheProvidersAndGoogleCancelToasts() {
        val screen = openSignIn()
        click(screen, R.id.mFacebookButton)
        // The Facebook button starts the Facebook SDK's own activity.
        assertEquals("com.facebook.FacebookActivity", shadowOf(screen).nextStartedActivity.component!!.className)

        click(screen, R.id.mGoogleButton)
        val google = shadowOf(screen).nextStartedActivityForResult
        // Simulates the user cancelling Google sign-in; the screen shows a failure toast and
        // nobody is signed in.
        shadowOf(screen).receiveResult(google.intent, Activity.RESULT_CANCELED, null)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login Failure"))
        assertFalse(AMUser.shared.isLoggedIn())
    }

    @Test
    fun grantedLocationPermissionFeedsRequests() {
        val screen = openSignIn()
        // The screen asks for location permission as soon as it opens.
        assertEquals(AMConstants.REQUEST_PERMISSION_ACCESS_LOCATION_CODE, shadowOf(screen).lastRequestedPermission.requestCode)

        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Grants the permission in the shadow app first, then delivers the result the way the
        // system would; 0 is PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(AMConstants.REQUEST_PERMISSION_ACCESS_LOCATION_CODE,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0))
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = 21.25
        location.longitude = 105.5
        location.time = System.currentTimeMillis()
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Feeds a GPS fix, and idling the main looper lets the location listener run.
        shadowOf(manager).simulateLocation(location)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(21.25, AMLocation.shared.latitude, 0.0)
        // The longitude goes into request params through Double.standard, so 105.5 becomes
        // "105+5".
        assertEquals("105+5", AMRegisterRequest().params["longitude"])
    }

    @Test
    fun switchedOffLocationLeavesTheScreenRunning() {
        val screen = openSignIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Every provider is disabled, so location updates started after the grant have no source.
        manager.allProviders.forEach { shadowOf(manager).setProviderEnabled(it, false) }
        screen.onRequestPermissionsResult(AMConstants.REQUEST_PERMISSION_ACCESS_LOCATION_CODE,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0))
        // The screen must survive this and stay open.
        assertFalse(screen.isFinishing)
    }
}
