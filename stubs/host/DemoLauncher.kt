/*
 * Host stand-in: Robolectric plays the Android device. This launcher does the host's part and no
 * more: it starts the account server stand-in, gives the device an id, starts the application and
 * the demo's MainActivity, prints what the screen shows, taps the menu button and prints the screen
 * that opens. Run it with the command in README.md.
 */
package stubs.host

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalmedor.sdk.R
import com.dalmedor.sdk.demo.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import stubs.server.AccountServer

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class DemoLauncher {
    @Test
    fun launch() {
        val server = AccountServer().start()
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "demo-device")
        RuntimeEnvironment.getApplication()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()

        val demo = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        show(demo)
        demo.findViewById<View>(R.id.mMenuButton).performClick()
        val intent = shadowOf(demo).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        show(Robolectric.buildActivity(type, intent).setup().get())
        show(demo)
        server.stop()
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        print(activity.window.decorView, 0)
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() } ?: view.contentDescription ?: ""
        if (id.startsWith("m") || text.isNotEmpty()) println("  ".repeat(depth) + "${view.javaClass.simpleName} $id $text".trim())
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
