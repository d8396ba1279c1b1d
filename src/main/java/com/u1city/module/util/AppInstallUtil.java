/*
 * Tests for an installed package by asking the PackageManager for its info; only a lookup failure
 * means "not installed".
 */
package com.u1city.module.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether an app (by package name) is installed on the device.
 */
public class AppInstallUtil {

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
