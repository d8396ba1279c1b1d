/*
 * Converts dp to pixels with the display density and reads the screen's pixel size from the same
 * DisplayMetrics.
 */
package com.u1city.module.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen units: dp to pixels (rounded, sign kept) and the screen size in pixels.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        // Rounds half away from zero: at density 1.5, 3 dp is 4.5 px and becomes 5, while -3 dp
        // becomes -5.
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
