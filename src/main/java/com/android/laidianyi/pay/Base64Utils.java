/*
 * Two stateless static wrappers over java.util.Base64.
 */
package com.android.laidianyi.pay;

import java.util.Base64;

/**
 * Base64 for the Alipay signing: decodes the private key (line breaks allowed) and encodes the
 * signature (standard alphabet, no line breaks).
 */
public class Base64Utils {

    public static byte[] decode(String text) {
        // The MIME decoder skips line breaks and other characters outside the alphabet, so a key
        // split over several lines still decodes.
        return Base64.getMimeDecoder().decode(text);
    }

    public static String encode(byte[] data) {
        // The basic encoder writes one unbroken line with padding.
        return Base64.getEncoder().encodeToString(data);
    }
}
