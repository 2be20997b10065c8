/*
 * Value object passed from GoPushClient to its listeners, for both online and offline messages.
 */
package com.galbemex.gopush;

/**
 * One message from the push server: its id, its group (0 private, 1 public) and its payload.
 */
public class PushMessage {
    /**
     * Kept by callers as the starting point for the next offline fetch.
     */
    public long mid;
    public long gid;
    public String message;

    public PushMessage(long mid, long gid, String message) {
        this.mid = mid;
        this.gid = gid;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PushMessage{mid=" + mid + ", gid=" + gid + ", message=" + message + "}";
    }
}
