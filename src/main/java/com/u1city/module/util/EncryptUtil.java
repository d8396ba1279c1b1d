/*
 * Hashes a password with MD5 and returns 32 lower-case hex characters; null is hashed as the empty
 * string.
 */
package com.u1city.module.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password form sent to the server: the lower-case hex MD5 of its UTF-8 bytes.
 */
public class EncryptUtil {

    public static String encrypt(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((password == null ? "" : password).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so every byte gives exactly
                // two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are always present on the platform, so these checked exceptions become
            // an unchecked error.
            throw new IllegalStateException(e);
        }
    }
}
