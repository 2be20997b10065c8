/*
 * Reads the installed package's version code through the PackageManager; a NameNotFoundException
 * yields 0, so 0 means unreadable.
 */
package com.velberia.airpurifier.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version.
 */
public final class AppVersion {
    /** The version code, or 0 when the package can't be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
