/*
 * Encodes a bitmap as JPEG into an in-memory byte array and returns those bytes.
 */
package com.u1city.module.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap to JPEG bytes for upload.
 */
public class BitmapUtil {

    /** The picture as JPEG at the given quality (0..100). */
    public static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG stores no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
