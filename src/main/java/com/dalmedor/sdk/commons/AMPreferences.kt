/*
 * Stores SDK settings and remembered login fields in one private SharedPreferences file named
 * after the class. Each typed property maps to a fixed key prefixed with the class name and goes
 * through the string, boolean and set helpers, which write synchronously with commit. The single
 * instance is built from AMApplication.appContext, so it must first be touched only after
 * AMApplication.onCreate has set that context.
 */
package com.dalmedor.sdk.commons

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

@SuppressLint("ApplySharedPref")
class AMPreferences private constructor() {

    private val mSharedPreferences: SharedPreferences =
        AMApplication.appContext!!.getSharedPreferences(TAG, Context.MODE_PRIVATE)

    var packageName: String
        get() = shared.string(K_PACKAGE_NAME)
        set(value) = shared.set(K_PACKAGE_NAME, value)

    var serverId: String
        get() = shared.string(K_SERVER_ID)
        set(value) = shared.set(K_SERVER_ID, value)

    var isRememberAccount: Boolean
        get() = shared.boolean(K_REMEMBER_ACCOUNT)
        set(value) = shared.set(K_REMEMBER_ACCOUNT, value)

    var accountPassword: String
        get() = shared.string(K_ACCOUNT_PASSWORD)
        set(value) = shared.set(K_ACCOUNT_PASSWORD, value)

    var accountUsername: String
        get() = shared.string(K_ACCOUNT_USERNAME)
        set(value) = shared.set(K_ACCOUNT_USERNAME, value)

    operator fun set(key: String, value: String) {
        val editor = mSharedPreferences.edit()
        editor.putString(key, value)
        editor.commit()
    }

    fun boolean(key: String): Boolean {
        return mSharedPreferences.getBoolean(key, false)
    }

    fun set(key: String, value: Boolean) {
        val editor = mSharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    fun string(key: String): String {
        // A missing key reads as an empty string, just as a missing boolean reads as false.
        return mSharedPreferences.getString(key, "") ?: ""
    }

    fun clear() {
        val editor = mSharedPreferences.edit()
        // Removes every key in the file, including the remembered login fields and the server
        // settings.
        editor.clear().commit()
    }

    companion object {
        val TAG: String = AMPreferences::class.java.simpleName

        private val K_PACKAGE_NAME = "$TAG.packageName"
        private val K_SERVER_ID = "$TAG.serverId"

        val shared = AMPreferences()
        private val K_REMEMBER_ACCOUNT = "$TAG.rememberAccount"
        private val K_ACCOUNT_PASSWORD = "$TAG.accountPassword"
        private val K_ACCOUNT_USERNAME = "$TAG.accountUsername"
    }
}
