/*
 * Holds shared limits: a permission request code and character-length bounds for username,
 * password and mobile input.
 */
package com.dalmedor.sdk.commons

object AMConstants {

    const val REQUEST_PERMISSION_ACCESS_LOCATION_CODE = 2358

    const val USERNAME_MIN_CHARACTERS = 6
    const val USERNAME_MAX_CHARACTERS = 16
    const val PASSWORD_MIN_CHARACTERS = 6
    const val PASSWORD_MAX_CHARACTERS = 16

    const val MOBILE_MIN_CHARACTERS = 10


}
