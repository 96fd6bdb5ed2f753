/*
 * Starts app-wide services when the process starts and exposes process-wide values through the
 * companion. onCreate initializes the Facebook SDK, records the device's Android ID and the
 * application context, then reads the SDK config, opens the user store and starts the config and
 * term requests. Other classes read appContext and deviceId from the companion, so these hold real
 * values only after onCreate has run.
 */
package com.dalmedor.sdk.commons

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Base64
import android.util.Log
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.services.AMSdkConfig
import com.dalmedor.sdk.services.AMServices
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class AMApplication : Application() {
    @SuppressLint("HardwareIds")
    override fun onCreate() {
        super.onCreate()
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)

        Companion.deviceId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        // Set before readConfig and AMUser.open, so code reached from here on, such as
        // AMPreferences.shared, finds a non-null context.
        appContext = applicationContext

        AMSdkConfig.readConfig()
        AMUser.open()

        AMServices.shared.config { response ->
            Log.e(TAG, response.json)
        }
        AMServices.shared.termInfo()
    }

    companion object {
        val TAG: String = AMApplication::class.java.simpleName

        var deviceId: String = ""
        var appContext: Context? = null
            private set

        @SuppressLint("PackageManagerGetSignatures")
        fun printKeyHash(context: Activity): String? {
            // key keeps the hash of the last signature in the loop; it stays null if the lookup
            // throws or no signatures are reported.
            var key: String? = null
            try {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.applicationContext.packageName,
                    PackageManager.GET_SIGNATURES
                )
                Log.e("Package Name=", context.applicationContext.packageName)
                for (signature in packageInfo.signatures) {
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    // Flag 0 is Base64.DEFAULT, so the encoded text ends with a line break.
                    key = String(Base64.encode(md.digest(), 0))
                    Log.e("Key Hash=", key)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("Name not found", e.toString())
            } catch (e: NoSuchAlgorithmException) {
                Log.e("No such an algorithm", e.toString())
            } catch (e: Exception) {
                Log.e("Exception", e.toString())
            }
            return key
        }

    }
}
