/*
 * Forwards log calls to android.util.Log at three levels behind one static switch. debug, log and
 * print are all debug-level aliases of d, and the one-argument forms use the tag u1city.
 */
package com.u1city.module.common;

import android.util.Log;

/**
 * android.util.Log wrapper; {@link #enabled} switches all output off (e.g. for a release).
 */
public class LogUtil {

    /**
     * Public and mutable, and read on every call, so a change takes effect at once for all
     * callers.
     */
    public static boolean enabled = true;
    private static final String TAG = "u1city";

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf prints a null message as the text "null" instead of handing Log a
            // null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
