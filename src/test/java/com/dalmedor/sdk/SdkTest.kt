/*
 * Base class for the Robolectric tests. Each test starts an AccountServer, then the lazily loaded
 * application, and waits until the SDK has fetched config and terms. Subclasses drive screens with
 * the helpers: startDemo and tapMenu start activities, startNext builds whatever activity was last
 * asked for, click and fill act on views, and signIn and reconfigure go straight through
 * AMServices. click and waitFor idle the main looper so posted work finishes before asserts run,
 * and waitFor keeps polling for answers that come from the server's own threads.
 */
package com.dalmedor.sdk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.dalmedor.sdk.commons.AMPreferences
import com.dalmedor.sdk.demo.MainActivity
import com.dalmedor.sdk.models.AMConfig
import com.dalmedor.sdk.models.AMRegisterRequest
import com.dalmedor.sdk.models.AMTerm
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMAuthenActivity
import com.dalmedor.sdk.services.AMServices
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import stubs.server.AccountServer

/**
 * Each test gets a device id, a fresh account server stand-in and then the application, as a
 * device would start it; the SDK's process-wide state is cleared afterwards.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
abstract class SdkTest {
    /**
     * Replaced for each test in startApplication; subclasses read its recorded calls.
     */
    lateinit var server: AccountServer

    /**
     * Called before the server starts, so a subclass can change server state such as config before
     * the app first fetches it.
     */
    open fun configure(server: AccountServer) {}

    @Before
    fun startApplication() {
        server = AccountServer()
        configure(server)
        server.start()
        // With LazyLoad.ON the application is only created by getApplication below, so the device
        // id and the running server are in place before the SDK starts.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "device42")
        RuntimeEnvironment.getApplication()
        // Waits for the fetches the application makes at startup.
        waitFor("config and terms") { AMTerm.shared.content.isNotEmpty() && AMConfig.shared.news.isNotEmpty() }
    }

    @After
    fun clear() {
        AMUser.logout()
        AMPreferences.shared.clear()
        AMConfig.update(AMConfig())
        AMTerm.update(AMTerm())
        // The pays flag of the billing client is static, so a paid test would otherwise make the
        // next test's purchases succeed.
        BillingClient.setPaysForTesting(false)
        server.stop()
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        // Polls for up to 10 s, sleeping 10 ms per round and idling the main looper each time. On
        // timeout check throws an IllegalStateException naming what.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // The condition is tested after idling, so a callback that was already queued is
            // counted before the timeout check.
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    fun startDemo(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Taps the demo's menu button and starts the screen it asks for. */
    fun tapMenu(demo: MainActivity): Activity {
        demo.findViewById<View>(R.id.mMenuButton).performClick()
        return startNext(demo)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> startNext(from: Activity): T {
        // nextStartedActivity removes the intent it returns, so each call gives the next recorded
        // start. If nothing was started it is null, and this line fails.
        val intent: Intent = shadowOf(from).nextStartedActivity
        // The class comes from the intent, not from T. A T that doesn't match fails at the
        // caller's assignment.
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun fill(activity: Activity, id: Int, text: String) {
        // Only sets the text: unlike click, it does not idle the looper.
        activity.findViewById<EditText>(id).setText(text)
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun isShown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    fun openSignIn(): AMAuthenActivity = tapMenu(startDemo()) as AMAuthenActivity

    fun latestDialogMessage(): String = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    fun trackedEvents(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    /** Changes the server's config and fetches it again through AMServices. */
    fun reconfigure(vararg flags: Pair<String, Any>) {
        // The flags are merged into the server's config map, and the app sees them only through
        // the fetch below.
        server.config.putAll(flags)
        var done = false
        // done is set by the callback, and waitFor keeps idling until that callback has run.
        AMServices.shared.config { done = true }
        waitFor("config") { done }
    }

    /** A registered, signed-in player, made through AMServices. */
    fun signIn(username: String = "player01", password: String = "secret1"): AMUser {
        val request = AMRegisterRequest()
        request.username = username
        request.password = password
        // An email is always sent, so the player stored on the server has one.
        request.email = "$username@example.com"
        AMServices.shared.register(request) {}
        // Registering is expected to sign the player in, and the wait ends once AMUser reports it.
        waitFor("sign-in") { AMUser.shared.isLoggedIn() }
        return AMUser.shared
    }
}
