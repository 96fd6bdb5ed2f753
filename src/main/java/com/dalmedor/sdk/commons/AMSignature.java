package com.dalmedor.sdk.commons;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Helpers for loading RSA keys from Base64 text and producing SHA1withRSA signatures that can be
 * placed in a URL.
 */
public class AMSignature {
    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * The method will create public key from X.509 Encoded Public key form.
     *
     * @param keyString
     *            Public key BASE64-encoded string.
     * @return Public-Key
     */
    public static PublicKey getPublicKeyFromX509(String keyString) throws Exception {
        byte[] keyBytes = Base64.decode(keyString, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * The method will create private from PKCS8-Encoded private key.
     *
     * @param privateKey
     *            Private key BASE64-encoded string.
     * @return Private-Key, or null if the key cannot be created
     */
    public static PrivateKey getPrivateKeyFromPKCS8EncodedKeySpec(String privateKey) {
        try {
            byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory fact = KeyFactory.getInstance(ALGORITHM);
            return fact.generatePrivate(keySpec);
        } catch (Exception e) {

        }
        // This is reached on any failure, including bad Base64 or a malformed key, so callers must
        // check for null.
        return null;
    }

    /**
     * Signs the bytes of the given text with SHA1withRSA.
     *
     * @param prvkey
     *            The private key used for signing.
     * @param str
     *            The text to sign.
     * @return The raw signature bytes.
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static byte[] signature(PrivateKey prvkey, String str) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        Signature instance = Signature.getInstance(SIGN_ALGORITHMS);
        instance.initSign(prvkey);
        // The default charset turns the text into bytes, so the verifier must encode it the same
        // way.
        instance.update(str.getBytes());
        return instance.sign();
    }

    /**
     * The method will create signature data from private key and sign text.
     *
     * @param privateKey
     *            The PKCS8 encoded private-key.
     * @param signData
     *            The text is required signature.
     * @return The signature, BASE64-encoded and then URL-encoded.
     * @throws Exception
     */
    public static String createSignature(PrivateKey privateKey, String signData) throws Exception {
        // NO_WRAP keeps line breaks out. For example, a 2048-bit key gives 256 signature bytes,
        // which become 344 Base64 characters on one line.
        String signature = new String(Base64.encode(signature(privateKey, signData), Base64.NO_WRAP));
        try {
            // The Base64 characters '+', '/' and '=' become %2B, %2F and %3D, so the value
            // survives as a URL parameter.
            signature = URLEncoder.encode(signature, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return signature;
    }
}
