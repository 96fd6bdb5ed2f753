/*
 * Collects device details for a request. When the object is created, its fields are set from
 * AMUser, the Android secure ID, the OS name, Build.MODEL and AMLocation. getParams then adds the
 * non-empty values to the base game and contentProvider map.
 */
package com.dalmedor.sdk.models

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.dalmedor.sdk.commons.AMApplication
import com.dalmedor.sdk.commons.AMLocation
import com.dalmedor.sdk.commons.osName
import com.dalmedor.sdk.commons.standard
import java.util.HashMap

class AMDeviceRequest : AMBaseRequest() {
    var os_type: String = "android"
    var username: String = AMUser.shared.username_parameter
    var device_token: String = ""
    @SuppressLint("HardwareIds")
    var device_id = Settings.Secure.getString(AMApplication.appContext!!.contentResolver, Settings.Secure.ANDROID_ID)
    var os_name: String = ""
    var device_name: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    private var params: HashMap<String, Any>

    fun setParams(params: HashMap<String, Any>) {
        this.params = params
    }

    fun getParams(): HashMap<String, Any> {
        var params: HashMap<String, Any> = super.getBaseParams()

        if (os_type.length > 0) {
            params["os_type"] = os_type
        }

        if (username.length > 0) {
            params["username"] = username
        }

        // If no token was set, one is built from the username and device id and stored in the
        // field. For example, "abc" and "123" give "abc_123", and an empty username gives "_123",
        // so the key is sent below.
        if (device_token.length == 0) {
            device_token = "${username}_$device_id"
        }

        if (device_token.length > 0) {
            params["device_token"] = device_token
        }

        if (device_id.length > 0) {
            params["device_id"] = device_id
        }

        if (os_name.length > 0) {
            params["os_name"] = os_name
        }

        if (device_name.length > 0) {
            params["device_name"] = device_name
        }

        // Coordinates are always added, even when AMLocation reported 0.0, and each passes through
        // standard() first.
        params["latitude"] = latitude.standard()
        params["longitude"] = longitude.standard()

        return params
    }

    init {
        os_name = osName().standard()
        device_name = Build.MODEL.standard()

        latitude = AMLocation.shared.latitude
        longitude = AMLocation.shared.longitude

        params = hashMapOf()
    }
}
