/*
 * Classifies a ScanResult by plain substring tests on its capabilities text and by its frequency
 * in MHz.
 */
package com.velberia.airpurifier.util;

import android.net.wifi.ScanResult;

public final class WifiSecurityUtils {
    /** A WifiSecurityType value, from the scan result's capabilities. */
    public static int getSecurity(ScanResult result) {
        String caps = result.capabilities == null ? "" : result.capabilities;
        boolean v2 = caps.contains("RSN") || caps.contains("WPA2");
        // WEP wins, then PSK, then EAP; anything else, null capabilities included, is OPEN.
        // Example: "[WPA2-PSK-CCMP][ESS]" gives WPA2_PSK, "[WPA-EAP-TKIP]" gives WPA_EAP, "[ESS]"
        // gives OPEN.
        if (caps.contains("WEP")) {
            return WifiSecurityType.WEP;
        } else if (caps.contains("PSK")) {
            return v2 ? WifiSecurityType.WPA2_PSK : WifiSecurityType.WPA_PSK;
        } else if (caps.contains("EAP")) {
            return v2 ? WifiSecurityType.WPA2_EAP : WifiSecurityType.WPA_EAP;
        }
        return WifiSecurityType.OPEN;
    }

    /** Whether the network is on the 5 GHz band, which the purifiers can't join. */
    public static boolean is5GHz(ScanResult result) {
        // Inclusive range: 5180 MHz gives true, 2412 MHz false.
        return result.frequency >= 4900 && result.frequency <= 5900;
    }
}
