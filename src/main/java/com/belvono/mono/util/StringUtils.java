package com.belvono.mono.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits, e.g. "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String md5(String text) {
        byte[] digest = md5Digest(text);
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Every byte keeps two digits, so 0x0a reads "0a", not "a".
            hex.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The same digest as md5, in uppercase hex digits.
     */
    public static String md5UpperCase(String text) {
        return md5(text).toUpperCase(Locale.US);
    }

    private static byte[] md5Digest(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return digest.digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both MD5 and UTF-8 are required of every Java platform.
            throw new IllegalStateException(e);
        }
    }
}
