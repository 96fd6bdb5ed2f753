/*
 * Checks rules that need no screen: the string validators' limits, which request params are sent,
 * which account origins may change a password, loading the signing key without the BC provider,
 * and how JSON handlers treat answers they can't parse. Each test calls the code directly. Only
 * the key test changes process-wide state, the security provider list, and it puts that back in
 * finally.
 */
package com.dalmedor.sdk

import com.dalmedor.sdk.commons.isEmail
import com.dalmedor.sdk.commons.isPassword
import com.dalmedor.sdk.commons.isPhone
import com.dalmedor.sdk.commons.isUsername
import com.dalmedor.sdk.commons.AMSignature
import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMPasswordRequest
import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMRegisterRequest
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.services.PaymentInfoJsonHandler
import com.dalmedor.sdk.services.UpdateProfileJsonHandler
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.security.Security

class RulesTest : SdkTest() {
    @Test
    fun inputChecksKeepTheConstantsLimits() {
        // Usernames take 6 to 16 characters with no spaces: 5 and 17 characters fail, 6 and 16
        // pass, and "abc def1" fails on its space.
        assertFalse("abcde".isUsername())
        assertTrue("abcdef".isUsername() && "a".repeat(16).isUsername())
        assertFalse("a".repeat(17).isUsername() || "abc def1".isUsername())
        // Passwords of 5 and of 17 characters fail, and 6 characters pass.
        assertFalse("12345".isPassword() || "a".repeat(17).isPassword())
        assertTrue("123456".isPassword())
        assertTrue("a.b@example.com".isEmail())
        assertFalse("a.b@".isEmail())
        // A phone needs ten digits: nine digits fail, and so do ten characters that include
        // letters.
        assertTrue("0912345678".isPhone())
        assertFalse("091234567".isPhone() || "09123abc90".isPhone())
    }

    @Test
    fun requestParamsLeaveOutBadOrUnsetValues() {
        val request = AMRegisterRequest()
        request.email = "not-an-email"
        request.mobile = "12345"
        val params = request.params
        // An invalid email, an invalid mobile and an unset userId are left out entirely rather
        // than sent empty.
        assertFalse(params.containsKey("email") || params.containsKey("mobile") || params.containsKey("userId"))
        assertEquals("demo_game", params["game"])

        request.email = "a@example.com"
        request.mobile = "0912345678"
        request.userId = 7
        assertEquals(listOf("a@example.com", "0912345678", 7), listOf(request.params["email"], request.params["mobile"], request.params["userId"]))

        val password = AMPasswordRequest()
        // A fresh password request carries only game and contentProvider.
        assertEquals(setOf("game", "contentProvider"), password.getParams().keys)
    }

    @Test
    fun onlyOwnAccountsMayChangePassword() {
        // Only the noneRegister and web origins allow a change. Social origins and a quick-login
        // account do not.
        assertTrue(AMUser.from("""{"user_from_value":"noneRegister"}""").canChangePassword)
        assertTrue(AMUser.from("""{"user_from_value":"web"}""").canChangePassword)
        assertFalse(AMUser.from("""{"user_from_value":"facebook"}""").canChangePassword)
        assertFalse(AMUser.from("""{"user_from_value":"google"}""").canChangePassword)
        assertFalse(AMUser.from("""{"quick_login":true,"user_from_value":"quickLogin"}""").canChangePassword)
    }

    @Test
    fun privateKeyLoadsWithoutTheBouncyCastleProvider() {
        val bouncyCastle = Security.getProvider("BC")
        // indexOf is 0-based and insertProviderAt takes a 1-based position, hence the + 1, so that
        // finally puts BC back at its old place.
        val position = Security.getProviders().indexOf(bouncyCastle) + 1
        Security.removeProvider("BC")
        try {
            val config = RuntimeEnvironment.getApplication().assets.open("and_sdk.txt").bufferedReader().readText()
            val key = JsonParser.parseString(config).asJsonObject["alive_sdk"].asJsonObject["privatekey"].asString
            assertNotNull(AMSignature.getPrivateKeyFromPKCS8EncodedKeySpec(key))
        } finally {
            Security.insertProviderAt(bouncyCastle, position)
        }
    }

    @Test
    fun unparseableAnswerBecomesStatusZero() {
        var products: AMProductResponse? = null
        // An HTML error page instead of JSON must still reach the callback, as a failed response
        // with an empty product list.
        PaymentInfoJsonHandler { products = it }.invoke("<html>Bad gateway</html>")
        assertFalse(products!!.isSuccess)
        assertTrue(products!!.data.list.isEmpty())

        var profile: AMBaseResponse? = null
        // An empty body gives a failed response and must not leave a user logged in.
        UpdateProfileJsonHandler { profile = it }.invoke("")
        assertFalse(profile!!.isSuccess)
        assertFalse(AMUser.shared.isLoggedIn())
    }
}
