/*
 * Runnable that SetupWaitingFragment posts when setup progress reaches 1; it shows the first
 * step's text and icon.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.View;

import com.galbemex.mmm.R;

final class SetupStepOneTask implements Runnable {
    final SetupWaitingFragment fragment;

    SetupStepOneTask(SetupWaitingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.activity == null || fragment.activity.isFinishing()) {
            return;
        }
        // Restarts the countdown at the full timeout and reveals the cancel button that
        // onCreateView hid.
        fragment.counter = fragment.timeoutSeconds;
        fragment.descView.setText(R.string.text_setup_waiting_uap_step1);
        fragment.iconView.setImageResource(R.drawable.ic_add_device_connection_ing);
        fragment.cancelButton.setVisibility(View.VISIBLE);
    }
}
