/*
 * Parses server numbers leniently: null, garbage, NaN and infinities become 0, and integer reads
 * fall back to the double parse.
 */
package com.u1city.module.util;

/**
 * Lenient number parsing of server strings: null, blank or garbage gives 0;
 * "12.0" read as an int gives 12.
 */
public class NumberUtil {

    public static int toInt(String s) {
        // A value beyond the int range is cast from long and keeps only its low 32 bits.
        return (int) toLong(s);
    }

    public static long toLong(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // Surrounding white space is trimmed before parsing.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            // "12.0" fails parseLong, is parsed as 12.0 and is cut to 12. Fractions are truncated
            // toward zero, so "-2.7" gives -2.
            return (long) toDouble(s);
        }
    }

    public static double toDouble(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // Commas are removed, so "1,234.5" reads as 1234.5.
            double d = Double.parseDouble(s.trim().replace(",", ""));
            // Double.parseDouble accepts "NaN" and "Infinity"; both become 0 here.
            return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String s) {
        return toInt(s);
    }

    public static double parseDouble(String s) {
        return toDouble(s);
    }
}
