/*
 * Builds the parameter map for a recharge request, adding each field to the base parameters only
 * when it is non-empty.
 */
package com.dalmedor.sdk.models

import com.dalmedor.sdk.commons.AMPreferences

class AMRechargeRequest : AMBaseRequest() {
    var os_type = "android"
    /**
     * This, serverId and packageName are read once at construction, so later changes to the shared
     * values are not seen by this request.
     */
    var username = AMUser.shared.username_parameter
    var productId = ""
    var receipt = ""
    var orderId = ""
    var serverId = AMPreferences.shared.serverId
    var packageName = AMPreferences.shared.packageName
    var params = HashMap<String, Any>()
        get() {
            val baseParams = this.getBaseParams()
            if (os_type.isNotEmpty()) {
                baseParams["os_type"] = this.os_type
            }
            if (username.isNotEmpty()) {
                baseParams["username"] = username
            }
            if (productId.isNotEmpty()) {
                baseParams["productId"] = productId
            }
            if (receipt.isNotEmpty()) {
                baseParams["receipt"] = receipt
            }
            if (orderId.isNotEmpty()) {
                baseParams["orderId"] = orderId
            }
            if (serverId.isNotEmpty()) {
                baseParams["serverId"] = serverId
            }
            if (packageName.isNotEmpty()) {
                baseParams["packageName"] = packageName
            }
            return baseParams
        }
}
