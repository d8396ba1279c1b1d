/*
 * Blurs a downscaled copy of a bitmap with repeated box blurs on an int pixel array. The copy is
 * shrunk by SCALE on each side, and the blur radius is shrunk by the same factor. Each of three
 * passes runs a horizontal blur into tmp and then a vertical blur back into pixels. The result is
 * written to the copy, which is returned at the reduced size, not the source's.
 */
package com.u1city.module.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur (three passes, close to a Gaussian) of a copy of a bitmap; the source stays unchanged.
 * The picture is scaled down first, which also widens the blur.
 */
public class BlurUtil {

    private static final int SCALE = 4;

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        // Max with 1 keeps a dimension from reaching 0 for sources under 4 pixels: a 100x3 source
        // gives a 25x1 copy.
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        // The ARGB_8888 mutable copy is needed for setPixels and fixes the 4-bytes-per-pixel
        // layout that add() unpacks.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        // The radius is scaled like the picture and kept at least 1: radius 10 gives r = 2, a
        // 5-pixel window.
        int r = Math.max(1, radius / SCALE);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each pass ends with the data back in pixels, so after the loop pixels holds the final
        // result.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One horizontal or vertical running-sum pass over ARGB pixels from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long[] sum = new long[4];
            // The first window is centred on index 0, with out-of-range indexes clamped to the
            // edge pixel. For r = 1 and a line a, b, c, the sum starts as a + a + b.
            for (int i = -r; i <= r; i++) {
                add(sum, src[index(line, Math.max(0, Math.min(len - 1, i)), w, horizontal)], 1);
            }
            for (int i = 0; i < len; i++) {
                int n = 2 * r + 1;
                // Each channel's sum is divided by the full window width n, and the four channels
                // are repacked as ARGB. Edge pixels are counted several times, never fewer, so n
                // is always the true count.
                dst[index(line, i, w, horizontal)] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16
                        | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
                // Sliding the window from i to i + 1 adds the pixel at i + r + 1 and drops the one
                // at i - r, both clamped. For a, b, c with r = 1 the outputs are (2a + b) / 3, (a
                // + b + c) / 3 and (b + 2c) / 3.
                add(sum, src[index(line, Math.min(len - 1, i + r + 1), w, horizontal)], 1);
                add(sum, src[index(line, Math.max(0, i - r), w, horizontal)], -1);
            }
        }
    }

    /**
     * A horizontal pass walks a row (line = y, i = x); a vertical pass walks a column (line = x, i
     * = y) with a stride of w.
     */
    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    private static void add(long[] sum, int c, int sign) {
        // The unsigned shift keeps alpha in 0..255, where a signed shift would turn high alphas
        // negative.
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * (c >> 16 & 0xff);
        sum[2] += sign * (c >> 8 & 0xff);
        sum[3] += sign * (c & 0xff);
    }
}
