package com.velberia.airpurifier.activity;

import android.widget.ImageView;

import java.util.TimerTask;

/** Makes a switch image tappable again, on the main thread, and ends its timer. */
final class SwitchReenableTask extends TimerTask {
    final ActivityDeviceDetail_3M activity;
    final ImageView view;

    SwitchReenableTask(ActivityDeviceDetail_3M activity, ImageView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        cancel();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        });
    }
}
