/*
 * Receives the Healthlead detail screen's speed-mode messages and redraws through the screen's
 * static methods.
 */
package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The Healthlead speed-mode messages: 1, no answer within 3 s (drop the pending mode); 2, the
 * device reports a new mode. Both redraw the mode buttons from the device.
 */
final class SpeedModeHandler extends Handler {
    /**
     * Held weakly, so a message still queued after the screen is gone finds null and does nothing.
     */
    private final WeakReference<ActivityDeviceDetail_Healthlead> activity;

    SpeedModeHandler(ActivityDeviceDetail_Healthlead activity) {
        this.activity = new WeakReference<ActivityDeviceDetail_Healthlead>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ActivityDeviceDetail_Healthlead screen = activity.get();
        if (screen == null || screen.device == null) {
            return;
        }
        // Only what 1 drops the target mode; every message, whatever its what, ends in a redraw of
        // the buttons.
        if (msg.what == 1) {
            ActivityDeviceDetail_Healthlead.clearTargetSpeedMode(screen);
        }
        ActivityDeviceDetail_Healthlead.updateSpeedModeButtons(screen);
    }
}
