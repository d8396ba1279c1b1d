/*
 * Keeps the store id in a private SharedPreferences file: both save overloads write it and
 * getStoreId reads it. The version is read from the package manager on every call.
 */
package com.android.laidianyi.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Keeps the id of the customer's store (from the login and home answers) and gives the app's
 * version for the web pages.
 */
public class StoreIdSaver {
    private static final String PREFS = "store_id";
    private static final String STORE_ID = "storeId";

    public static void save(Context context, int storeId) {
        // apply writes to disk in the background, but a getStoreId that follows in the same
        // process already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(STORE_ID, storeId).apply();
    }

    /** An empty id saves 0; text that is not a number throws NumberFormatException. */
    public static void save(Context context, String storeId) {
        save(context, storeId == null || storeId.trim().isEmpty() ? 0 : Integer.parseInt(storeId.trim()));
    }

    public static int getStoreId(Context context) {
        // Returns 0 before any save, the same value an empty id saves.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(STORE_ID, 0);
    }

    /** The app's version name, as the web pages expect it. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version is an empty string.
            return "";
        }
    }
}
