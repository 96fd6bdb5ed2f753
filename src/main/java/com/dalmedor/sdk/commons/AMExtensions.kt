/*
 * String and number conversions used when building requests: bit strings to text, URL and Base64
 * encoding, and the form the server takes for spaces and dots.
 */
package com.dalmedor.sdk.commons

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

// Decodes a string of 8-bit binary groups into characters.
fun String.binaryToString(): String {

    // Builds one character per eight bits. The length must be a multiple of 8, otherwise the last
    // substring runs past the end and throws; "0100000101000010" gives codes 65 and 66, which is
    // "AB".
    val sb = CharArray(length / 8)
    var i = 0
    while (i < length) {
        val eightBits = substring(i, i + 8)
        val `val` = Integer.parseInt(eightBits, 2)
        sb[i / 8] = `val`.toChar()
        i += 8
    }
    return String(sb)
}

@Throws(UnsupportedEncodingException::class)
fun String.encoded(): String {
    return URLEncoder.encode(this, "UTF-8")
}

fun String.stringToBase64(): String {
    return String(Base64.encode(this.toByteArray(), Base64.DEFAULT))
}

fun String.base64ToString(): String {
    return String(Base64.decode(this.toByteArray(), Base64.DEFAULT))
}

fun String.standard(): String {
    return this.replace(" ", "-").replace(".", "+")
}

/**
 * Example: 105.5 becomes "105+5", and 1.0E7 becomes "1+0E7".
 */
fun Double.standard(): String {
    return this.toString().standard()
}
