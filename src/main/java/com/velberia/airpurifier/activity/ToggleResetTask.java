/*
 * Adds only a constructor typed to the Mfresh screen; it runs exactly as SwitchReenableTask.
 */
package com.velberia.airpurifier.activity;

import android.widget.ImageView;

/** Makes an Mfresh switch image tappable again. */
final class ToggleResetTask extends SwitchReenableTask {
    ToggleResetTask(ActivityDeviceDetail_Mfresh activity, ImageView view) {
        super(activity, view);
    }
}
