/*
 * Receives the 3M detail screen's fan-mode messages on the thread this handler runs on, and
 * redraws through the screen's own methods.
 */
package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The 3M screen's fan-mode messages: 1, no answer within 3 s (drop the pending mode); 2, the
 * device reports a new level. Both redraw the mode icons from the device and stop the ripple.
 */
final class MessageHandler extends Handler {
    /**
     * Held weakly, so a message still queued after the screen is gone finds null and does nothing
     * instead of keeping the screen alive.
     */
    private final WeakReference<ActivityDeviceDetail_3M> activity;

    MessageHandler(ActivityDeviceDetail_3M activity) {
        this.activity = new WeakReference<ActivityDeviceDetail_3M>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ActivityDeviceDetail_3M screen = activity.get();
        // With no device there is nothing to redraw from.
        if (screen == null || screen.device == null) {
            return;
        }
        if (msg.what == 1) {
            screen.clearPendingMode();
            screen.updateSpeedModeIcons();
        } else if (msg.what == 2) {
            screen.updateSpeedModeIcons();
        }
    }
}
