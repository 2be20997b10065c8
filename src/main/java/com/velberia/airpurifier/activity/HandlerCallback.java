/*
 * Holds the screen weakly, so a pending delayed message does not keep a closed screen alive. A
 * message is dropped when the screen has been collected or has no device. msg.what is never
 * checked: every message first clears the pending mode, then redraws the controls from the
 * device's level.
 */
package com.velberia.airpurifier.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The Mfresh speed-mode messages: 1, no answer within 3 s; 2, the device reports a level. Both
 * drop the pending mode and redraw the controls from the device.
 */
final class HandlerCallback extends Handler {
    private final WeakReference<ActivityDeviceDetail_Mfresh> activity;

    HandlerCallback(ActivityDeviceDetail_Mfresh activity) {
        this.activity = new WeakReference<ActivityDeviceDetail_Mfresh>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ActivityDeviceDetail_Mfresh screen = activity.get();
        if (screen == null || screen.device == null) {
            return;
        }
        ActivityDeviceDetail_Mfresh.resetPendingSpeedMode(screen);
        ActivityDeviceDetail_Mfresh.applySpeedMode(screen);
    }
}
