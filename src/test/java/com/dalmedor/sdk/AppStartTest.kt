/*
 * Tests of what happens at SDK start against the local test server: the fetched config and terms,
 * and the partner fields and RSA sign that each request carries.
 */
package com.dalmedor.sdk

import com.dalmedor.sdk.commons.sha1
import com.dalmedor.sdk.models.AMConfig
import com.dalmedor.sdk.models.AMTerm
import com.dalmedor.sdk.services.AMSdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.KeyFactory
import java.security.Signature
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.RSAPublicKeySpec
import java.util.Base64

class AppStartTest : SdkTest() {
    @Test
    fun startFetchesConfigAndTermsForTheConfiguredGame() {
        // SdkTest points the SDK at the local test server on port 8765.
        assertEquals("http://127.0.0.1:8765/api", AMSdkConfig.apiUrl)
        assertTrue(AMConfig.shared.isQuickLogin && AMConfig.shared.isShowPayment && AMConfig.shared.isShowNewsSocial)
        assertEquals(server.config["news"], AMConfig.shared.news)
        assertTrue(AMTerm.shared.content.contains("demo_game"))

        val sent = server.callsTo("config").first().params
        assertEquals("demo_game", sent["game"])
        assertEquals("dalmedor", sent["contentProvider"])
    }

    @Test
    fun requestsCarryThePartnerAndASignThatVerifies() {
        val sent = server.callsTo("term").first().params
        // The username is sent as the SHA-1 hex of the partner name, and the password as plain
        // text.
        assertEquals("demo_partner".sha1(), sent["partner_username"])
        assertEquals("demo_partner_password", sent["partner_password"])

        val key = AMSdkConfig.privateKey as RSAPrivateCrtKey
        // The public key is rebuilt from the private CRT key's modulus and public exponent.
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(key.modulus, key.publicExponent))
        // Rebuilds the signed text the way signData does: every received param except sign, sorted
        // by key and joined with '&'.
        val signed = sent.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val verifier = Signature.getInstance("SHA1withRSA")
        verifier.initVerify(publicKey)
        verifier.update(signed.toByteArray())
        // The server receives the sign URL-decoded, so it is plain Base64 here.
        assertTrue(verifier.verify(Base64.getDecoder().decode(sent["sign"])))
    }
}
