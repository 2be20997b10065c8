/*
 * Adds nothing to SwitchReenableTask; it only ties the task to the Healthlead screen through its
 * constructor.
 */
package com.velberia.airpurifier.activity;

import android.widget.ImageView;

/** Makes a Healthlead switch image tappable again. */
final class EnableClickTask extends SwitchReenableTask {
    EnableClickTask(ActivityDeviceDetail_Healthlead activity, ImageView view) {
        super(activity, view);
    }
}
