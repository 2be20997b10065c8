/*
 * Runnable that switches the filter-reset prompt to its success state: it hides the progress view,
 * sets the success text, then hides the whole prompt after a delay posted on that prompt view.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.TextView;

import com.galbemex.mmm.R;

/**
 * The filter reset was sent: the prompt says so, then closes a second later.
 */
class ResetFilterDoneRunnable implements Runnable {
    private final View prompt;
    private final View progress;
    private final TextView state;

    ResetFilterDoneRunnable(View prompt, View progress, TextView state) {
        this.prompt = prompt;
        this.progress = progress;
        this.state = state;
    }

    /**
     * Convenience constructor taking the three views from the Healthlead screen.
     */
    ResetFilterDoneRunnable(ActivityDeviceDetail_Healthlead activity) {
        this(activity.promptLayout, activity.progressBar, activity.stateText);
    }

    @Override
    public void run() {
        progress.setVisibility(View.GONE);
        state.setText(R.string.colatorium_change_success);
        // Posted on the prompt view itself, so it runs on the UI thread 1000 ms later and the
        // success text stays visible for that second.
        prompt.postDelayed(new Runnable() {
            @Override
            public void run() {
                prompt.setVisibility(View.GONE);
            }
        }, 1000);
    }
}
