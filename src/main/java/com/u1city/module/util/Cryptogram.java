/*
 * Encrypts or decrypts UTF-8 text with AES, deriving the key from the MD5 of the key text. Cipher
 * text travels as unwrapped Base64. Any mode other than DECRYPT encrypts. Null input or any
 * failure, such as bad Base64 or a wrong key, gives "".
 */
package com.u1city.module.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher of the pay credentials the server sends: AES/ECB/PKCS5Padding, the key is the
 * MD5 of the key text (UTF-8), the cipher text is Base64. Mode 0 encrypts, mode 1 decrypts;
 * a text that cannot be processed gives "".
 */
public class Cryptogram {

    public static final int ENCRYPT = 0;
    public static final int DECRYPT = 1;

    public static String crypt(String key, String text, int mode) {
        if (key == null || text == null) {
            return "";
        }
        try {
            // MD5 yields 16 bytes, so the key is always 128-bit whatever the length of the key
            // text.
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            if (mode == DECRYPT) {
                cipher.init(Cipher.DECRYPT_MODE, spec);
                // NO_WRAP matches the encrypt side, which emits Base64 without line breaks.
                return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
            }
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
