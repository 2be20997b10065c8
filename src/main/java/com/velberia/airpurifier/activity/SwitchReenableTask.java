/*
 * Timer task that, when it fires on the timer's thread, cancels itself and posts the clickability
 * change to the activity's UI thread, since views may only be changed there.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.widget.ImageView;

import java.util.TimerTask;

/** Makes a switch image tappable again, on the main thread, and ends its timer. */
class SwitchReenableTask extends TimerTask {
    final Activity activity;
    final ImageView view;

    SwitchReenableTask(Activity activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        // Cancelling first means a repeating schedule fires only once.
        cancel();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        });
    }
}
