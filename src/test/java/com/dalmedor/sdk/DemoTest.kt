/*
 * Checks the demo app's menu button. Signed out, it opens the sign-in screen, where a failed login
 * reaches the delegate and shows up in the demo's log view; signed in, it opens the SDK menu.
 */
package com.dalmedor.sdk

import android.widget.EditText
import android.widget.TextView
import com.dalmedor.sdk.scenes.activities.AMAuthenActivity
import com.dalmedor.sdk.scenes.activities.AMMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class DemoTest : SdkTest() {
    @Test
    fun menuButtonOpensSignInOrMenuAndLogsCallbacks() {
        val demo = startDemo()
        val signInScreen = tapMenu(demo)
        assertEquals(AMAuthenActivity::class.java, signInScreen.javaClass)

        signInScreen.findViewById<EditText>(R.id.mUsernameEditText).setText("nobody01")
        signInScreen.findViewById<EditText>(R.id.mPasswordEditText).setText("secret1")
        // nobody01 is not registered on the test server, so this login fails.
        click(signInScreen, R.id.mLoginButton)
        val log = demo.findViewById<TextView>(R.id.mLogTextView)
        waitFor("delegate callback in the log view") { log.text.contains("onAccountLoggedInFailure") }

        signIn()
        assertEquals(AMMenuActivity::class.java, tapMenu(demo).javaClass)
    }
}
