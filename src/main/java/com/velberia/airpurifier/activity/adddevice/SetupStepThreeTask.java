/*
 * Runnable posted twenty seconds after progress 1 that shows the third setup step's text, unless
 * the activity is null or finishing.
 */
package com.velberia.airpurifier.activity.adddevice;

import com.galbemex.mmm.R;

final class SetupStepThreeTask implements Runnable {
    final SetupWaitingFragment fragment;

    SetupStepThreeTask(SetupWaitingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.activity == null || fragment.activity.isFinishing()) {
            return;
        }
        fragment.descView.setText(R.string.text_setup_waiting_uap_step3);
    }
}
