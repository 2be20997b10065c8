/*
 * Constants that WifiSecurityUtils.getSecurity returns, from OPEN to WPA2_EAP; that method never
 * returns the unknown value 0.
 */
package com.velberia.airpurifier.util;

/** A Wi-Fi network's security, from its scan result; 0 means unknown. */
public final class WifiSecurityType {
    public static final int OPEN = 1;
    public static final int WEP = 2;
    public static final int WPA_PSK = 3;
    public static final int WPA2_PSK = 4;
    public static final int WPA_EAP = 5;
    public static final int WPA2_EAP = 6;
}
