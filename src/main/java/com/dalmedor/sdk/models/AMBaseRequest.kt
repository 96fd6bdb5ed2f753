/*
 * Builds the shared request parameters that subclasses extend. game and contentProvider take their
 * values from AMSdkConfig when an instance is created.
 */
package com.dalmedor.sdk.models

import com.dalmedor.sdk.services.AMSdkConfig
import java.util.HashMap

open class AMBaseRequest {
    var game: String = AMSdkConfig.game
    var contentProvider: String = AMSdkConfig.contentProvider

    private var baseParams: HashMap<String, Any> = hashMapOf()

    fun setBaseParams(params: HashMap<String, Any>) {
        baseParams = params
    }

    fun getBaseParams(): HashMap<String, Any> {
        // Each call starts a new map and adds only the non-empty values.
        var params: HashMap<String, Any> = hashMapOf()

        if (game.length > 0) {
            params["game"] = game
        }

        if (contentProvider.length > 0) {
            params["contentProvider"] = contentProvider
        }

        return params
    }
}
