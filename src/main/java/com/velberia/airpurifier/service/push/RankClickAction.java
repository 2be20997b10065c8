/*
 * Broadcasts the same intent the notification would send, then cancels the notification by
 * SleepRemindNotifier.RANK_NOTIFICATION_ID through the notifier, whose context it borrows.
 */
package com.velberia.airpurifier.service.push;

import android.content.Intent;

/**
 * A tap on the rank's floating tip does what a tap on its notification does, and removes the
 * notification.
 */
final class RankClickAction implements Runnable {
    final SleepRemindNotifier notifier;
    final Intent clickIntent;

    RankClickAction(SleepRemindNotifier notifier, Intent clickIntent) {
        this.notifier = notifier;
        this.clickIntent = clickIntent;
    }

    @Override
    public void run() {
        notifier.context.sendBroadcast(clickIntent);
        notifier.cancelNotification(SleepRemindNotifier.RANK_NOTIFICATION_ID);
    }
}
