package com.velberia.airpurifier.activity.adddevice;

/** What the Wi-Fi check shows; 0 is nothing yet. */
final class WifiState {
    /** disconnected, or a network the device can use */
    static final int NONE = 1;
    /** a 5 GHz network, which the device can't join */
    static final int UNSUPPORTED_5G = 2;
}
