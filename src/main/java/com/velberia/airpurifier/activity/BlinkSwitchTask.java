/*
 * Adds nothing to SwitchReenableTask; it only ties the task to the TCL screen through its
 * constructor.
 */
package com.velberia.airpurifier.activity;

import android.widget.ImageView;

/** Makes a TCL switch image tappable again. */
final class BlinkSwitchTask extends SwitchReenableTask {
    BlinkSwitchTask(ActivityDeviceDetail_TCL activity, ImageView view) {
        super(activity, view);
    }
}
