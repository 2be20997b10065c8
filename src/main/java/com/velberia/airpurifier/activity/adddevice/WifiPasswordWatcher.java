/*
 * Text watcher that ignores the before and during callbacks and, after any edit, sets the
 * add-device activity's passwordError to 0.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.text.Editable;
import android.text.TextWatcher;

import com.velberia.airpurifier.activity.ActivityAddDevice;

/** An edited password is no longer the one whose error was reported. */
final class WifiPasswordWatcher implements TextWatcher {
    final AddDeviceWifiFragment fragment;

    WifiPasswordWatcher(AddDeviceWifiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checked for null because an edit event can arrive after the fragment has detached; the
        // cast assumes the host is ActivityAddDevice.
        if (fragment.activity != null) {
            ((ActivityAddDevice) fragment.activity).passwordError = 0;
        }
    }
}
