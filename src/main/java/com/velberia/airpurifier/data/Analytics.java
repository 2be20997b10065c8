package com.velberia.airpurifier.data;

import com.cm.base.log.Logger;

/**
 * Usage events. Each is written to the log under the tag "Analytics".
 */
public final class Analytics {
    /**
     * channel: 1 for a command over the LAN, 0 through the cloud.
     */
    public static void report(int channel, int action, String mac, int productId) {
        Logger.info("Analytics", "channel=%d action=%d mac=%s pid=%d", channel, action, mac, productId);
    }
}
