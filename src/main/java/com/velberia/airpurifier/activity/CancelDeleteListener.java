package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.DialogButtonListener;

/** The delete dialog's cancel: the dialog closes and nothing else happens. */
final class CancelDeleteListener implements DialogButtonListener {
    final ActivityDeviceDetail_3M activity;

    CancelDeleteListener(ActivityDeviceDetail_3M activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
    }
}
