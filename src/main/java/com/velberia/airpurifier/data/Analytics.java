/*
 * Usage reporting that only writes to the log: each report overload formats its arguments into one
 * line under the tag "Analytics". The overload is chosen by argument types, so callers must pass
 * ints and Strings in exactly the positions each one declares.
 */
package com.velberia.airpurifier.data;

import com.cm.base.log.Logger;

/**
 * Usage events. Each is written to the log under the tag "Analytics".
 */
public final class Analytics {
    public static void report(int event) {
        // The bare event number, for events that carry no figures.
        Logger.info("Analytics", "event=%d", event);
    }

    /**
     * A filter change event: where it was opened, the page, the action, the filter type, the
     * device, its filter figure and the device again.
     */
    public static void report(int entry, int page, int action, int filterType, String mac, String value, String did) {
        // mac and did are both logged; the %d slots need int values for entry, page, action and
        // filterType.
        Logger.info("Analytics", "filter entry=%d page=%d action=%d type=%d mac=%s value=%s did=%s",
                entry, page, action, filterType, mac, value, did);
    }

    /**
     * channel: 1 for a command over the LAN, 0 through the cloud.
     */
    public static void report(int channel, int action, String mac, int productId) {
        Logger.info("Analytics", "channel=%d action=%d mac=%s pid=%d", channel, action, mac, productId);
    }

    /**
     * A ranking screen event: the night's hours and PM2.5 figures, the action (1 share, 0 back),
     * 2 when sharing or 3 when asking for help, and where the ranking came from.
     */
    public static void report(int statHours, int indoorAvg, int outdoorAvg, int totalFilterMg, int action,
            int shareState, int rankType) {
        // All seven figures go into one line in the order given, logged as hours, indoor, outdoor,
        // filter_mg, action, share and type.
        Logger.info("Analytics", "ranking hours=%d indoor=%d outdoor=%d filter_mg=%d action=%d share=%d type=%d",
                statHours, indoorAvg, outdoorAvg, totalFilterMg, action, shareState, rankType);
    }

    /** A push event: "sh" a notification shown, "fl" a floating tip shown; its type and value. */
    public static void report(String action, int type, int value) {
        Logger.info("Analytics", "push %s type=%d value=%d", action, type, value);
    }
}
