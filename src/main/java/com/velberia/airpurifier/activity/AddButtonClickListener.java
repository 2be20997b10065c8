/*
 * Holds the timer screen it was made for and, on each tap, asks that screen to open the timer form
 * with null, meaning no existing timer.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

/** The timer screen's add button opens an empty timer form. */
final class AddButtonClickListener implements View.OnClickListener {
    final ActivitySetDeviceAutoSwitch activity;

    AddButtonClickListener(ActivitySetDeviceAutoSwitch activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openTimerEditor(null);
    }
}
