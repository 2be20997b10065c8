/*
 * Timer task that counts the setup wait down on the timer's thread and posts the display update,
 * and the failure at zero, to the fragment's handler.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;

import com.xxx.framework.message.ServiceMessage;

import java.util.TimerTask;

/**
 * Counts the setup wait down once a second; at 0 the setup has timed out (reason 1).
 */
final class CounterTimerTask extends TimerTask {
    final SetupWaitingFragment fragment;

    CounterTimerTask(SetupWaitingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The value is captured before posting. For example, a counter of 2 gives 1 and then 0,
        // and 0 also reports failure; later ticks show 0 but never fail again.
        final int left = --fragment.counter;
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.counterView.setText(Math.max(left, 0) + "");
                if (left == 0) {
                    Bundle data = new Bundle();
                    data.putInt("reason", 1);
                    fragment.onFailed(new ServiceMessage(10011, "CounterTimerTask", data));
                }
            }
        });
    }
}
