/*
 * Fixed string keys naming the social login providers facebook and google.
 */
package com.dalmedor.sdk.models

class AMLoginSocialProvider {
    companion object {
        const val facebook = "facebook"
        const val google = "google"
    }
}
