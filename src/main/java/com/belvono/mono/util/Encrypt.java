package com.belvono.mono.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the "ts" tokens the server checks: the device id at registration, third-party open ids
 * at login and binding, and the MONO-TS header of feedback requests.
 *
 * A token is AES-128/CBC/PKCS5Padding over the UTF-8 text, with a fresh random 16-byte IV put in
 * front of the cipher text, the whole Base64-encoded on one line. The key is the MD5 digest of
 * SHARED_SECRET, which the server shares; it decrypts the token and compares the text with what
 * the request names.
 */
public class Encrypt {

    private static final String SHARED_SECRET = "com.belvono.mono/ts";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * The same text gives a different token on each call, because the IV is random. Throws when
     * the text is null or the platform lacks the cipher.
     */
    public static String encryptStringForMONO(String plainText) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(SHARED_SECRET.getBytes("UTF-8"));

        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));

        byte[] token = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, token, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, token, IV_LENGTH, encrypted.length);

        return Base64.encodeToString(token, Base64.NO_WRAP);
    }
}
