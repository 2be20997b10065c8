/*
 * PM2.5 series built from the cloud's JSON. Timestamps are turned from seconds to ms, and the
 * newest update time is taken from the server clock or the last point.
 */
package com.galbemex.history;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's PM2.5 readings over time. The cloud sends them as an array of
 * {"time": seconds since the epoch, "pm25": value}, oldest first.
 */
public final class DeviceHistory {
    public final List<HistoryPoint> points = new ArrayList<HistoryPoint>();
    /** ms since the epoch of the newest data; 0 when empty. */
    public long lastUpdateTime;

    public DeviceHistory() {
    }

    public DeviceHistory(JSONArray history) {
        // A null array leaves an empty history.
        if (history == null) {
            return;
        }
        for (int i = 0; i < history.length(); i++) {
            JSONObject point = history.optJSONObject(i);
            // Entries that are not objects are skipped. Missing fields read as 0.
            if (point != null) {
                // Seconds become ms here: time 1700 is stored as 1700000.
                points.add(new HistoryPoint(point.optInt("pm25"), point.optLong("time") * 1000L));
            }
        }
    }

    /**
     * serverTime: the cloud's clock in seconds when it sent the history.
     */
    public DeviceHistory(JSONArray history, long serverTime) {
        this(history);
        if (!points.isEmpty()) {
            // The server's time wins when positive. Otherwise the last point's time is used, since
            // the list is oldest first. For example, serverTime 0 with a last point at 1700000
            // gives 1700000.
            lastUpdateTime = serverTime > 0 ? serverTime * 1000L : points.get(points.size() - 1).timestamp;
        }
    }

    @Override
    public String toString() {
        return "DeviceHistory" + points + " last " + lastUpdateTime;
    }
}
