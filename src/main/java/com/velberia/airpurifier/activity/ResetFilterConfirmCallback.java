/*
 * Dialog button callback that runs two static steps of the Healthlead screen on the activity it
 * was built with.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.view.DialogButtonListener;

/** The Healthlead filter reset dialog's confirm: shows the prompt and resets the filter. */
final class ResetFilterConfirmCallback implements DialogButtonListener {
    final ActivityDeviceDetail_Healthlead activity;

    ResetFilterConfirmCallback(ActivityDeviceDetail_Healthlead activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        // The prompt goes up before the reset request is made, so it is visible while the reset
        // runs.
        ActivityDeviceDetail_Healthlead.showResettingPrompt(activity);
        ActivityDeviceDetail_Healthlead.requestFilterReset(activity);
    }
}
