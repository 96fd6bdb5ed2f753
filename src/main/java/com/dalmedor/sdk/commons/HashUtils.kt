package com.dalmedor.sdk.commons

import java.security.MessageDigest

object HashUtils {
    /**
     * Hex digest (lower case) of the text's UTF-8 bytes.
     */
    fun sha1(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-1").digest(input.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { String.format("%02x", it) }
    }
}
