/*
 * Holds the feature switches for the SDK in one shared instance. Gson fills the raw fields, such
 * as payment or scratch_card, which have private setters. Each isShow or isQuick property turns
 * its raw field into a boolean on every read. update swaps in a new shared instance, and config
 * stores the server id and package name in AMPreferences.
 */
package com.dalmedor.sdk.models

import android.util.Log
import com.dalmedor.sdk.commons.AMPreferences

class AMConfig: AMObject() {
    companion object {
        val TAG: String = AMConfig::class.java.simpleName

        /**
         * Starts as a default instance in which every derived flag reads false, so features stay
         * hidden until update supplies a parsed config.
         */
        var shared: AMConfig = AMConfig()

        /**
         * A null argument keeps the current shared config rather than clearing it.
         */
        fun update(cfg: AMConfig?) {
            cfg?.let {
                shared = cfg
            }
        }

        fun config(serverId: String, packageName: String) {
            Log.e(TAG, "serverId = $serverId, packageName = $packageName")
            AMPreferences.shared.serverId = serverId
            AMPreferences.shared.packageName = packageName
        }
    }

    // User info
    var user_info = 0
        private set
    /**
     * Read from user_info: only 1 means shown, and any other number, including 0, means hidden.
     */
    var isShowUserInfo: Boolean = false
        get() = this.user_info == 1
        set(value) {
            field = value
        }

    // Credit card
    var credit_card = 0
        private set
    var isShowCreditCard: Boolean = false
        get() = this.credit_card == 1
        set(value) {
            field = value
        }

    // Payment help
    var payment_help: String = ""
        private set
    /**
     * Driven by text rather than a number: any non-empty payment_help string turns it on.
     */
    var isShowPaymentHelp: Boolean = false
        get() {
            return this.payment_help.length > 0
        }
        set(value) {
            field = value
        }

    // Payment
    var payment = 0
        private set
    var isShowPayment: Boolean = false
        get() = this.payment == 1
        set(value) {
            field = value
        }

    // Scratch card
    var scratch_card: String = ""
        private set
    var isShowScratchCard: Boolean = false
        get() {
            return this.scratch_card.length > 0
        }
        set(value) {
            field = value
        }

    // Fanpage
    var fanpage: String = ""
        private set

    // User info
    var update_userinfo = 0
        private set

    // News
    var news = ""
        private set

    // News social
    var news_social = 0
        private set
    var isShowNewsSocial: Boolean = false
        get() = this.news_social == 1
        set(value) {
            field = value
        }

    // Quick Login
    var quick_login = 0
        private set
    var isQuickLogin: Boolean = false
        get() = this.quick_login == 1
        set(value) {
            field = value
        }
}
