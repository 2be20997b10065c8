/*
 * Adds nothing to ConfirmDeleteListener; the request still targets the current device, not the
 * activity passed in.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;

/** The Mfresh and TCL delete dialogs' confirm. */
final class DeleteConfirmListener extends ConfirmDeleteListener {
    DeleteConfirmListener(Activity activity) {
        super(activity);
    }
}
