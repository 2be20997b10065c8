/*
 * Plain holder for one history sample.
 */
package com.galbemex.history;

/**
 * One PM2.5 reading and when it was taken (ms since the epoch).
 */
public final class HistoryPoint {
    public int value;
    public long timestamp;

    public HistoryPoint(int value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints as value@timestamp, for example "35@1700000".
        return value + "@" + timestamp;
    }
}
