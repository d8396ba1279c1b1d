/*
 * Every call opens the same private SharedPreferences file through the application context, reads
 * with a default, and writes one key per commit.
 */
package com.u1city.module.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store ("distance", "CurrentLocation", "currentMemberLevel", ...).
 */
public class PreferenceUtil {

    private static final String FILE = "u1city_preferences";

    private static SharedPreferences prefs(Context context) {
        // The application context avoids holding an activity and always points to the same file.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The stored text, or "" when none. */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String def) {
        // A key stored with a different type makes SharedPreferences throw ClassCastException.
        return prefs(context).getString(key, def);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static boolean getBoolean(Context context, String key) {
        // An absent key reads as false.
        return prefs(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk asynchronously; the new value is readable from this store at
        // once.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Same as putString.
     */
    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
