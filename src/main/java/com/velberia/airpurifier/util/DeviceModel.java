/*
 * Asks the hidden android.os.SystemProperties.get, by reflection, for the MIUI version name on
 * every call; any reflective failure gives "", so isMiui is false whenever the property cannot be
 * read, and isMiuiV6 needs the exact text "V6".
 */
package com.velberia.airpurifier.util;

import android.text.TextUtils;

/**
 * The phone's system: MIUI and its version, from the system property MIUI sets.
 */
public final class DeviceModel {
    private static String miuiVersion() {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "ro.miui.ui.version.name");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(miuiVersion());
    }

    public static boolean isMiuiV6() {
        return "V6".equals(miuiVersion());
    }
}
