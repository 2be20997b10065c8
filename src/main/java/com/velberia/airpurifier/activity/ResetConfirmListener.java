/*
 * Dialog button callback that runs two static steps of the Mfresh screen on the activity it was
 * built with.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.DialogButtonListener;

/** The Mfresh filter reset dialog's confirm: shows the prompt and resets the filter. */
final class ResetConfirmListener implements DialogButtonListener {
    final ActivityDeviceDetail_Mfresh activity;

    ResetConfirmListener(ActivityDeviceDetail_Mfresh activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        // The prompt goes up before the reset request is made, so it is visible while the reset
        // runs.
        ActivityDeviceDetail_Mfresh.showResettingPrompt(activity);
        ActivityDeviceDetail_Mfresh.performFilterReset(activity);
    }
}
