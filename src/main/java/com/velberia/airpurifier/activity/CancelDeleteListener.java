/*
 * onClick does nothing with the stored activity; subclasses only narrow the type of activity their
 * constructor accepts.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;

import com.velberia.airpurifier.view.DialogButtonListener;

/** A dialog's cancel: the dialog closes and nothing else happens. */
class CancelDeleteListener implements DialogButtonListener {
    final Activity activity;

    CancelDeleteListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
    }
}
