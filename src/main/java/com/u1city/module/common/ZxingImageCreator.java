/*
 * Turns a text into a square QR code bitmap. zxing encodes the text into a bit matrix, which is
 * copied pixel by pixel into an ARGB array and then into a Bitmap.
 */
package com.u1city.module.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a text (a link) as a black-on-white QR code bitmap with zxing.
 */
public class ZxingImageCreator {

    /** The QR code of the text, size x size pixels, or null for an empty or too long text. */
    public Bitmap createQRImage(String text, int size) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            // UTF-8 lets non-ASCII text be encoded, and MARGIN 1 keeps a one-module white border
            // around the code.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            // One int per pixel, stored row by row. For size 300 the array holds 90000 values, and
            // pixel (10, 2) sits at 2*300+10 = 610.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // zxing reports a text that cannot be encoded, such as one beyond the QR capacity,
            // this way, and the caller gets null.
            return null;
        }
    }
}
