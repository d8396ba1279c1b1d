/*
 * Parses the text leniently (garbage becomes 0, shown as "0.00米") and formats it as metres or
 * kilometres.
 */
package com.u1city.module.util;

/**
 * A store distance in metres, as the server sends it (text), in display form.
 */
public class DistanceUtil {

    public static String format(String metres) {
        return StringUtil.formatDistance(NumberUtil.toDouble(metres));
    }
}
