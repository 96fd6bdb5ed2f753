/*
 * Builds a request parameter map from account, social, device and location fields. Device name, OS
 * name and coordinates are captured when the object is created. The params getter merges only the
 * set and valid fields into getBaseParams() on each read.
 */
package com.dalmedor.sdk.models

import android.os.Build
import com.dalmedor.sdk.commons.AMLocation
import com.dalmedor.sdk.commons.isEmail
import com.dalmedor.sdk.commons.isPhone
import com.dalmedor.sdk.commons.osName
import com.dalmedor.sdk.commons.standard

class AMRegisterRequest : AMBaseRequest() {
    /**
     * Zero or negative means no id, so userId is left out of the map.
     */
    var userId = 0
    var username = ""
    var password = ""
    var email = ""
    var mobile = ""
    var socialId = ""
    var provider = ""
    var deviceId = ""
    var os_name = osName().standard()
    var device_name = Build.MODEL.standard()
    var latitude = AMLocation.shared.latitude
    var longitude = AMLocation.shared.longitude
    var params: HashMap<String, Any> = hashMapOf()
        get() {
            val baseParams = this.getBaseParams()
            if (userId > 0) {
                baseParams["userId"] = userId
            }
            if (username.isNotEmpty()) {
                baseParams["username"] = username
            }
            if (password.isNotEmpty()) {
                baseParams["password"] = password
            }
            // An email that is non-empty but fails isEmail() is dropped rather than sent.
            if (email.isNotEmpty() && email.isEmail()) {
                baseParams["email"] = email
            }
            // Same rule for mobile: only values passing isPhone() are sent.
            if (mobile.isNotEmpty() && mobile.isPhone()) {
                baseParams["mobile"] = mobile
            }
            if (socialId.isNotEmpty()) {
                baseParams["socialId"] = socialId
            }
            if (provider.isNotEmpty()) {
                baseParams["provider"] = provider
            }
            if (deviceId.isNotEmpty()) {
                baseParams["deviceId"] = deviceId
            }
            if (os_name.isNotEmpty()) {
                baseParams["os_name"] = os_name
            }
            if (device_name.isNotEmpty()) {
                baseParams["device_name"] = device_name
            }
            // Location is always sent
            baseParams["latitude"] = latitude.standard()
            baseParams["longitude"] = longitude.standard()
            return baseParams
        }
}
