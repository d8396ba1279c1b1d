package com.android.laidianyi.util;

/**
 * Encrypts the passwords the app sends to the backend (register, log in, set or change the
 * password, bind a phone): {@code Cryptogram.crypt(PASSWORD_KEY, password, Cryptogram.ENCRYPT)},
 * i.e. AES-128/ECB/PKCS5Padding under the first 16 bytes of SHA-256("laidianyi.password"),
 * Base64 text. The backend decrypts with the same key, or compares the cipher texts, since the
 * scheme is deterministic.
 */
public class EncryptUtil {

    public static final String PASSWORD_KEY = "laidianyi.password";

    public static String encrypt(String password) {
        return Cryptogram.crypt(PASSWORD_KEY, password == null ? "" : password, Cryptogram.ENCRYPT);
    }
}
