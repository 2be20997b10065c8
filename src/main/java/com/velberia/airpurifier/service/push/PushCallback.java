/*
 * Constants shared by the push classes; 5 * 60 * 1000 = 300000 ms, so three heartbeat alarms fall
 * within one 900 s connection heartbeat.
 */
package com.velberia.airpurifier.service.push;

/**
 * What the push service's parts share: the heartbeat alarm's period and the notification ids.
 */
interface PushCallback {
    /** The heartbeat alarm's period, ms; well inside the connection's 900 s heartbeat. */
    long HEARTBEAT_INTERVAL = 5 * 60 * 1000L;
    int SLEEP_REMIND_NOTIFICATION_ID = 1001;
    int SERVER_PUSH_NOTIFICATION_ID = 1002;
    int RANK_NOTIFICATION_ID = 1003;
}
