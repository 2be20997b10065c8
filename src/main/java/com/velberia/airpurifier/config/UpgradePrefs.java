/*
 * Process-wide access to the "upgrade" preferences file: the first getInstance call creates it,
 * and saveVersionCode records the version now running.
 */
package com.velberia.airpurifier.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the app keeps the version code it last ran as ("this_version_code") and the one before an
 * update ("last_version_code").
 */
public final class UpgradePrefs {
    private static UpgradePrefs instance;
    public final SharedPreferences prefs;

    private UpgradePrefs(Context context) {
        prefs = context.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
    }

    public static synchronized UpgradePrefs getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding on to whichever
            // activity or service asked first.
            instance = new UpgradePrefs(context.getApplicationContext());
        }
        return instance;
    }

    public void saveVersionCode(int versionCode) {
        // commit writes to storage before it returns; only this_version_code is written here.
        prefs.edit().putInt("this_version_code", versionCode).commit();
    }
}
