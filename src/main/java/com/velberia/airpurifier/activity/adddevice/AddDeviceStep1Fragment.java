/*
 * Shows the first add-device screen and hands its two taps to the step listener: the next button
 * calls onNext(null) and the return frame calls onBack(null).
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbemex.mmm.R;

public final class AddDeviceStep1Fragment extends BaseFragment
    implements OnClickListener {
    /**
     * Assigned by the owner; a next tap is ignored while it is null, but a return tap calls it
     * without a check, so it must be set before the screen can be used.
     */
    public AddDeviceStepListener stepCallback;
    private Button nextButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_device_step_1,
            container, false);
        nextButton = (Button) rootView.findViewById(R.id.btnAddStep1);
        nextButton.setOnClickListener(this);
        rootView.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.btnAddStep1) {
            if (stepCallback != null) {
                stepCallback.onNext(null);
            }
        }
        // This is a separate if rather than an else, but the two ids differ, so one click runs at
        // most one branch.
        if (v.getId() == R.id.FrameLayoutReturn) {
            stepCallback.onBack(null);
        }
    }
}
