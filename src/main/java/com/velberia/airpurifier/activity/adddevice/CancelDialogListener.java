/*
 * Dialog button listener whose onClick is empty, so a cancel changes no state of the Wi-Fi check.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.velberia.airpurifier.view.DialogButtonListener;

/** The dialog's cancel: the dialog closes itself and the check stays as it is. */
final class CancelDialogListener implements DialogButtonListener {
    final CheckWifiFragment fragment;

    CancelDialogListener(CheckWifiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
    }
}
