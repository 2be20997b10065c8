/*
 * Shows the step 2-1 screen with the title taken from titleResId, tells the step handler when it
 * resumes, and forwards the next and back taps as onStepNext(null) and onStepBack(null).
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.mmm.R;

public final class AddDeviceStep2Fragment extends BaseFragment
    implements OnClickListener {
    public AddDeviceStepHandler stepCallback;
    private TextView titleView;
    private Button nextButton;
    public int titleResId;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_device_step_2_1,
            container, false);
        nextButton = (Button) rootView.findViewById(R.id.btnAddStep2);
        nextButton.setOnClickListener(this);
        rootView.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.textViewNavigationTitle);
        // titleResId must be set before the view is created, because it is passed directly to
        // setText.
        titleView.setText(titleResId);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (stepCallback != null) {
            stepCallback.onStepResumed();
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.btnAddStep2) {
            if (stepCallback != null) {
                stepCallback.onStepNext(null);
            }
        } else if (v.getId() == R.id.FrameLayoutReturn) {
            // There is no null check here, so stepCallback must be set before the return frame can
            // be tapped.
            stepCallback.onStepBack(null);
        }
    }

}
