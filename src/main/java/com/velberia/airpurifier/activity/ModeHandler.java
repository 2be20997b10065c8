/*
 * Receives the TCL detail screen's speed-mode messages and redraws the buttons through the
 * screen's own methods.
 */
package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The TCL speed-mode messages: 1, no answer within 3 s (drop the pending mode); 2, the device
 * reports a level. Both redraw the mode buttons from the device.
 */
final class ModeHandler extends Handler {
    private final WeakReference<ActivityDeviceDetail_TCL> activity;

    ModeHandler(ActivityDeviceDetail_TCL activity) {
        this.activity = new WeakReference<ActivityDeviceDetail_TCL>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ActivityDeviceDetail_TCL screen = activity.get();
        if (screen == null || screen.device == null) {
            return;
        }
        // Every what value ends in a redraw, not just 1 and 2; only 1 also drops the pending mode
        // first.
        if (msg.what == 1) {
            screen.resetPendingSpeedMode();
        }
        screen.updateSpeedModeButtons();
    }
}
