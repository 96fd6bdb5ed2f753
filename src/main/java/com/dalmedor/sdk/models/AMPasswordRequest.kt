/*
 * Builds the password-change parameters. userId defaults from AMUser at creation. getParams adds
 * userId only when it is positive and each password only when it is non-empty, on top of the base
 * game and contentProvider map.
 */
package com.dalmedor.sdk.models

import java.util.HashMap

class AMPasswordRequest : AMBaseRequest() {
    var userId: Int = AMUser.shared.userId
    var pwd: String = ""
    var oldpwd: String = ""

    private var params: HashMap<String, Any> = hashMapOf()

    fun setParams(params: HashMap<String, Any>) {
        this.params = params
    }

    fun getParams(): HashMap<String, Any> {
        var params: HashMap<String, Any> = super.getBaseParams()

        if (userId > 0) {
            params["userId"] = userId
        }

        if (pwd.length > 0) {
            params["pwd"] = pwd
        }

        if (oldpwd.length > 0) {
            params["oldpwd"] = oldpwd
        }

        return params
    }
}
