/*
 * Per-device wrapper over a SharedPreferences file named "DEVICE_" plus the device id. Flags read
 * as true until they are set false, and writes use commit, so they are synchronous.
 */
package com.galbemex.device;

import android.content.SharedPreferences;

public final class DevicePreferences {
    final PreferencesManager owner;
    public SharedPreferences preferences;

    public DevicePreferences(PreferencesManager owner, String did) {
        this.owner = owner;
        this.preferences = owner.context.getApplicationContext().getSharedPreferences("DEVICE_" + did, 0);
    }

    public final void remove(String key) {
        this.preferences.edit().remove(key).commit();
    }

    public final void setFlagFalse(String key) {
        this.preferences.edit().putBoolean(key, false).commit();
    }

    public final boolean getFlag(String key) {
        return this.preferences.getBoolean(key, true);
    }
}
