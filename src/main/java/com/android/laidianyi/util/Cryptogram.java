package com.android.laidianyi.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric scheme the app and the backend share for secrets (the payment credentials that
 * OrderPayManager receives, and through EncryptUtil the passwords the app sends).
 * <p>
 * Scheme: AES-128, "AES/ECB/PKCS5Padding". The AES key is the first 16 bytes of
 * SHA-256(key as UTF-8). The plain text is UTF-8; the cipher text travels as standard Base64
 * (java.util.Base64, with padding, no line breaks). The same key and text always give the same
 * cipher text. {@code crypt(key, text, ENCRYPT)} encrypts, {@code crypt(key, text, DECRYPT)}
 * decrypts; a value that does not decrypt under the key raises IllegalArgumentException.
 */
public class Cryptogram {

    public static final int ENCRYPT = 0;
    public static final int DECRYPT = 1;

    public static String crypt(String key, String value, int mode) {
        if (value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode == DECRYPT ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, secretKey(key));
            if (mode == DECRYPT) {
                byte[] plain = cipher.doFinal(Base64.getDecoder().decode(value.trim()));
                return new String(plain, StandardCharsets.UTF_8);
            }
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("cannot " + (mode == DECRYPT ? "decrypt" : "encrypt") + " under this key", e);
        }
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
