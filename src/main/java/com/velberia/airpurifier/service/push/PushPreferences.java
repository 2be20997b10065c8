/*
 * Wraps the "push" SharedPreferences file in a process-wide singleton: init() must run before
 * getInstance(), which returns null until then, and the getters fall back to null or 0 for keys
 * never written. Each put makes its own edit and applies it, so the value is visible to readers at
 * once while the disk write happens later.
 */
package com.velberia.airpurifier.service.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push service's own preferences: the push key, the last message id, the saved rank and the
 * times of the last fetches.
 */
public final class PushPreferences {
    private static PushPreferences instance;
    public final SharedPreferences preferences;

    private PushPreferences(Context context) {
        preferences = context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        // Later calls keep the first instance; the application context is stored so no activity is
        // held.
        if (instance == null) {
            instance = new PushPreferences(context.getApplicationContext());
        }
    }

    public static PushPreferences getInstance() {
        return instance;
    }

    /** The value, or null when none is stored. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    /** The value, or 0 when none is stored. */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
