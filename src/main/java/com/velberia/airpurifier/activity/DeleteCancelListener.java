/*
 * Adds nothing to CancelDeleteListener; it accepts any Activity, so both screens use it.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;

/** The Mfresh and TCL delete dialogs' cancel. */
final class DeleteCancelListener extends CancelDeleteListener {
    DeleteCancelListener(Activity activity) {
        super(activity);
    }
}
