/*
 * Waiting screen shown while a device is set up: a one-second Timer drives a countdown, and
 * ServiceMessages from the app dispatcher report success, failure or progress. Cancel, back,
 * success and failure each stop the timer, clear the handler's callbacks and, when callback is
 * set, pass it a Bundle whose timeOffset holds the milliseconds since the last onResume. Progress
 * 1 starts a fixed series of step texts at 0, 10 and 20 seconds through the handler. The view
 * fields are package-visible so the step tasks can update them.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.app.AppManager;
import com.galbemex.mmm.R;
import com.xxx.framework.message.ServiceMessage;
import com.xxx.framework.message.MessageListener;

import java.util.Timer;

public class SetupWaitingFragment extends BaseFragment implements View.OnClickListener, MessageListener {
    public int titleResId;
    public TextView titleView;
    public SetupWaitingCallback callback;
    private static final String TAG = SetupWaitingFragment.class.getSimpleName();
    TextView counterView;
    Button cancelButton;
    TextView descView;
    ImageView iconView;
    Handler handler;
    public int timeoutSeconds = 60;
    /**
     * This doubled value, 120 with the default timeout, never reaches the screen, because
     * onCreateView resets counter to timeoutSeconds first.
     */
    int counter = 2 * timeoutSeconds;
    private Timer timer;
    private View progressLayout;

    public int deviceType;
    private long startTime;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler is created here, so onClick, onMessage and onDestroyView rely on the view
        // having been created.
        handler = new Handler();
        View view = inflater.inflate(R.layout.fragment_add_device_setup_waiting, container, false);

        counter = timeoutSeconds;
        titleView = (TextView) view.findViewById(R.id.textViewNavigationTitle);
        if (titleResId > 0) {
            titleView.setText(titleResId);
        }
        counterView = (TextView) view.findViewById(R.id.tvCounter);
        counterView.setText(counter + "");
        iconView = (ImageView) view.findViewById(R.id.icon);
        descView = (TextView) view.findViewById(R.id.desc);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setOnClickListener(this);
        progressLayout = view.findViewById(R.id.progress_layout);
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        // Stays registered with the dispatcher while the view exists; onDestroyView unregisters
        // it.
        AppManager.getInstance().dispatcher.register(this);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        AppManager.getInstance().dispatcher.unregister(this);
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
        // For these two device types the number is hidden, but the timer still runs.
        if (2000000001 == deviceType || 2000000002 == deviceType) {
            counterView.setVisibility(View.GONE);
        }
        counterView.setText(counter + "");
        // The timer is kept across pauses, so a later resume keeps the one already ticking instead
        // of starting a second one.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new CounterTimerTask(this), 1000L, 1000L);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Cancel and back fall into the same branch.
        switch (v.getId()) {
            case R.id.cancel:
            case R.id.FrameLayoutReturn:
                stopCounter();
                handler.removeCallbacksAndMessages(null);
                if (callback != null) {
                    Bundle data = new Bundle();
                    // For example, a resume at time t followed by a tap 15 s later gives a
                    // timeOffset of 15000.
                    data.putLong("timeOffset", System.currentTimeMillis() - startTime);
                    callback.onCancel(data);
                }
        }
    }

    /**
     * Resets counter to timeoutSeconds and cancels the Timer, whose tasks run on their own
     * background thread; with no timer it only resets counter.
     */
    private synchronized void stopCounter() {
        counter = timeoutSeconds;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final void onMessage(ServiceMessage msg) {
        // 10010 is handled as success, 10011 as failure and 10030 as a progress report; any other
        // code is ignored.
        if (msg.what == 10010) {
            stopCounter();
            handler.removeCallbacksAndMessages(null);
            if (callback != null) {
                // When the message carries a Bundle, timeOffset is written into that same Bundle
                // before it is passed on.
                Bundle data = msg.data != null ? msg.data : new Bundle();
                data.putLong("timeOffset", System.currentTimeMillis() - startTime);
                callback.onSuccess(data);
            }
        } else if (msg.what == 10011) {
            onFailed(msg);
        } else if (msg.what == 10030) {
            // -1 marks a message with no data; a Bundle that lacks the key makes getInt return 0.
            int progress = -1;
            if (msg.data != null) {
                progress = msg.data.getInt("progress");
            }
            // Each progress-1 message queues three more step tasks, and every value, -1 included,
            // is forwarded to onProgress.
            if (progress == 1) {
                handler.post(new SetupStepOneTask(this));
                handler.postDelayed(new SetupStepTwoTask(this), 10000L);
                handler.postDelayed(new SetupStepThreeTask(this), 20000L);
            }
            if (callback != null) {
                callback.onProgress(progress);
            }
        }
    }

    /**
     * Follows the success path: it stops the counter, drops queued step tasks and reports through
     * onFailure.
     */
    void onFailed(ServiceMessage msg) {
        Log.d(TAG, "onFailed: " + msg);
        stopCounter();
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            Bundle data = msg.data != null ? msg.data : new Bundle();
            data.putLong("timeOffset", System.currentTimeMillis() - startTime);
            callback.onFailure(data);
        }
    }
}
