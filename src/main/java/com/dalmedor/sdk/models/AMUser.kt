/*
 * Holds the current user as a Gson-serializable model, with one process-wide instance in `shared`
 * that is persisted as JSON in AMPreferences under the class's simple name. `update` replaces and
 * saves that instance, `open` restores it only when the stored text looks like a JSON object, and
 * `logout` saves a blank instance, which counts as logged out because its userId is 0. Getters
 * derive display text and password-change eligibility from the stored fields.
 */
package com.dalmedor.sdk.models

import com.dalmedor.sdk.commons.AMPreferences
import com.google.gson.Gson

class AMUser : AMObject() {

    private var isLoggedIn = false
    private var isNotLoggedIn = false
    private var isQuickLogin = false
    var quick_login = false
        private set
    var userId = 0
        private set
    var username_qlogin  = ""
        private set
    /**
     * Prefers the quick-login name, so with username_qlogin "" and username "abc" it returns
     * "abc".
     */
    var username_parameter = ""
        get() = if (username_qlogin.isNotEmpty()) username_qlogin else username
        private set
    var user_from = ""
        private set
    var game = ""
        private set
    var user_from_value = ""
        private set
    var created_ip = ""
        private set
    var created_at = ""
        private set
    var updated_at = ""
        private set
    private var username = ""
    var email = ""
        private set
    var mobile = ""
        private set
    var last_login_at = AMTimeZone()
        private set
    var contentProvider = ""
        private set
    /**
     * A user_from_value of "noneRegister" always allows a change; otherwise quick-login users and
     * values containing "facebook" or "google" are refused.
     */
    var canChangePassword = false
        get() {
            return user_from_value == "noneRegister" || (!isQuickLogin() && !user_from_value.contains("facebook") && !user_from_value.contains("google"))
        }
        private set
    var displayUsername = ""
        get() {
            return "Tài khoản: $username"
        }
        private set
    var displayEmail = ""
        get() {
            return "Email: $email"
        }
        private set

    /**
     * Login state comes only from userId, so a fresh or logged-out instance with userId 0 reports
     * false.
     */
    fun isLoggedIn(): Boolean { return this.userId > 0 }
    fun isNotLoggedIn(): Boolean { return !this.isLoggedIn() }
    fun isQuickLogin(): Boolean { return this.quick_login }

    companion object {

        val TAG: String = AMUser::class.java.simpleName
        var shared = AMUser()
            private set

        fun from(json: String) : AMUser {
            return Gson().fromJson(json, AMUser::class.java)
        }

        fun update(user: AMUser?) {
            // A null user leaves both the shared instance and the stored JSON unchanged.
            user?.let {
                shared = it
                save()
            }
        }

        fun save() {
            val json = Gson().toJson(shared)
            AMPreferences.shared.set(TAG, json)
        }

        fun open() {
            val json = AMPreferences.shared.string(TAG)
            // Stored text not wrapped in braces, such as an empty value, keeps the current shared
            // instance.
            if (json.startsWith("{") && json.endsWith("}"))
                shared = from(json)
        }

        fun logout() {
            shared = AMUser()
            save()
        }
    }
}
