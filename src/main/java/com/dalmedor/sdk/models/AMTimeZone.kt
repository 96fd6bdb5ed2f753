/*
 * Time zone record holding a numeric type, a zone name and a date as plain fields.
 */
package com.dalmedor.sdk.models

class AMTimeZone : AMObject() {
    var timezone_type: Int = 0
    var timezone = ""
    var date = ""
}
