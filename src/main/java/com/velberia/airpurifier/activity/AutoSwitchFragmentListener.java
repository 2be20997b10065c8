/*
 * Acts as both the timer list's show and hide listener and its add listener, and changes only the
 * screen's title and add button. onShow sets the list title and shows the button, onHide hides the
 * button, and refresh switches to the edit title with the button gone.
 */
package com.velberia.airpurifier.activity;

import android.view.View;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchAddListener;
import com.velberia.airpurifier.activity.adddevice.AutoSwitchListener;

/**
 * Keeps the timer screen's bar in step with what it shows: the list, with the add button, or the
 * timer form, without it.
 */
final class AutoSwitchFragmentListener implements AutoSwitchListener, AutoSwitchAddListener {
    final ActivitySetDeviceAutoSwitch activity;

    AutoSwitchFragmentListener(ActivitySetDeviceAutoSwitch activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
        activity.navigationTitle.setText(R.string.title_auto_switch);
        activity.addButton.setVisibility(View.VISIBLE);
    }

    /**
     * The title is left as it is; only the button is hidden.
     */
    @Override
    public void onHide() {
        activity.addButton.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        activity.navigationTitle.setText(R.string.title_auto_switch_edit);
        activity.addButton.setVisibility(View.GONE);
    }
}
