package com.velberia.airpurifier.data;

import com.cm.base.log.Logger;

/**
 * Usage events. Each is written to the log under the tag "Analytics".
 */
public final class Analytics {
    public static void report(int event) {
        Logger.info("Analytics", "event=%d", event);
    }

    /**
     * A filter change event: where it was opened, the page, the action, the filter type, the
     * device, its filter figure and the device again.
     */
    public static void report(int entry, int page, int action, int filterType, String mac, String value, String did) {
        Logger.info("Analytics", "filter entry=%d page=%d action=%d type=%d mac=%s value=%s did=%s",
                entry, page, action, filterType, mac, value, did);
    }

    /**
     * channel: 1 for a command over the LAN, 0 through the cloud.
     */
    public static void report(int channel, int action, String mac, int productId) {
        Logger.info("Analytics", "channel=%d action=%d mac=%s pid=%d", channel, action, mac, productId);
    }
}
