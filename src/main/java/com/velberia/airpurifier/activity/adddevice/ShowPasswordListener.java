/*
 * Checkbox listener that swaps the password field's input type between the visible and the masked
 * password variation.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.text.InputType;
import android.widget.CompoundButton;

/** Shows the Wi-Fi password as typed, or hides it, keeping the cursor at the end. */
final class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
    final AddDeviceWifiFragment fragment;

    ShowPasswordListener(AddDeviceWifiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean show) {
        // The variation is combined with TYPE_CLASS_TEXT, since a variation alone carries no class
        // and the field would not act as text.
        fragment.wifiPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // The cursor is put after the last character so typing goes on at the end after the
        // switch.
        fragment.wifiPasswordEdit.setSelection(fragment.wifiPasswordEdit.getText().length());
    }
}
