/*
 * Adds nothing to CancelDeleteListener, so the Mfresh reset cancel behaves as that one does.
 */
package com.velberia.airpurifier.activity;

/** The Mfresh filter reset dialog's cancel. */
final class ResetCancelListener extends CancelDeleteListener {
    ResetCancelListener(ActivityDeviceDetail_Mfresh activity) {
        super(activity);
    }
}
