/*
 * Holds SDK settings parsed from a JSON asset and exposes them through companion getters that read
 * from the shared instance. Until readConfig runs, shared is a default instance whose values are
 * empty strings. The private key is parsed on first access and cached.
 */
package com.dalmedor.sdk.services

import android.util.Log
import com.dalmedor.sdk.commons.AMApplication
import com.dalmedor.sdk.commons.AMSignature
import com.google.gson.Gson
import java.security.PrivateKey

class AMSdkConfig {

  /**
   * Gson fills this from the JSON key named alive_sdk, since the field name is used as the key.
   */
  private var alive_sdk: AMAliveSdk = AMAliveSdk()

  companion object {
    val TAG: String = AMSdkConfig::class.java.simpleName
    var shared: AMSdkConfig = AMSdkConfig()
      private set
    var apiUrl: String = ""
      get() = shared.alive_sdk.api_url
    var game: String = ""
      get() = shared.alive_sdk.game
    var contentProvider: String = ""
      get() = shared.alive_sdk.contentProvider
    var username: String = ""
      get() = shared.alive_sdk.username

    var hostname: String = ""
      get() = shared.alive_sdk.hostname

    var password: String = ""
      get() = shared.alive_sdk.password

    // Nothing clears this cache, so a key parsed before readConfig replaces shared stays in use
    // afterwards.
    private var cachedPrivateKey: PrivateKey? = null
    val privateKey: PrivateKey
      get() {
        if (cachedPrivateKey == null)
          cachedPrivateKey =
              AMSignature.getPrivateKeyFromPKCS8EncodedKeySpec(shared.alive_sdk.privatekey)
        return cachedPrivateKey!!
      }

    fun readConfig() {
      // appContext must already be set, or the !! throws. AssetManager.open throws an IOException
      // if the asset is missing.
      val assetManager = AMApplication.appContext!!.assets
      val inputStream = assetManager.open("and_sdk.txt")
      val text = inputStream.bufferedReader().use { it.readText() }
      // Replacing shared makes every companion getter read the new values.
      shared = Gson().fromJson(text, AMSdkConfig::class.java)
      Log.e(TAG, "username = ${shared.alive_sdk.username}")
    }
  }


}
