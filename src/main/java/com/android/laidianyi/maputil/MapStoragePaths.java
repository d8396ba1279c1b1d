/*
 * Finds the offline map folder anew on each call and creates it as a side effect, returning its
 * path with a trailing separator.
 */
package com.android.laidianyi.maputil;

import android.content.Context;

import java.io.File;

/**
 * Where the map keeps its offline data: an "amap" folder in the app's external files folder, or
 * in its internal one when no external storage is mounted. The folder is created if missing.
 */
public class MapStoragePaths {

    public static String getSdcardDir(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, which is why
        // internal storage is the fallback.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "amap");
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly to the result.
        return dir.getAbsolutePath() + File.separator;
    }
}
