package com.android.laidianyi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CryptogramTest {

    @Test
    public void encryptsAndDecryptsUnderTheSameKeyOnly() {
        String key = "12" + "1001" + "88" + "1234";
        String secret = "2088-私钥-key";
        String sealed = Cryptogram.crypt(key, secret, Cryptogram.ENCRYPT);
        assertNotEquals(secret, sealed);
        assertEquals(secret, Cryptogram.crypt(key, sealed, Cryptogram.DECRYPT));
        assertEquals(sealed, Cryptogram.crypt(key, secret, Cryptogram.ENCRYPT));
        try {
            Cryptogram.crypt("other", sealed, Cryptogram.DECRYPT);
            fail("decrypted under the wrong key");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("secret1", Cryptogram.crypt(EncryptUtil.PASSWORD_KEY, EncryptUtil.encrypt("secret1"), Cryptogram.DECRYPT));
    }
}
