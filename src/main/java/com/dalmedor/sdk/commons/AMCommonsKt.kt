@file:JvmName("AMCommonsKt")

package com.dalmedor.sdk.commons

import android.util.Base64
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec

const val CRYPTO_METHOD = "RSA"
const val CRYPTO_BITS = 2048
const val CRYPTO_TRANSFORM = "SHA1"

fun String.md5(): String {
    val md5 = MessageDigest.getInstance("MD5")
    val bytes = md5.digest(this.toByteArray())
    return bytes.joinToString("") { String.format("%02x", it) }
}

fun String.sha1(): String {
    return HashUtils.sha1(this)
}

@Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
fun String.toPrivateKey(): PrivateKey {
    val decoded: ByteArray = Base64.decode(this, Base64.DEFAULT)
    val spec = PKCS8EncodedKeySpec(decoded)
    val kf: KeyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
    return kf.generatePrivate(spec)
}
