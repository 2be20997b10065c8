/*
 * Add-device screen with a navigation title, a back control and a setup button, each forwarding to
 * AddDeviceStepListener.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.mmm.R;

public final class OfflinePromoteFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    public AddDeviceStepListener callback;
    /**
     * Must be a valid string resource before onCreateView, which passes it to setText without a
     * check.
     */
    public int titleResId;

    private Button connectButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device_offline_prmote, container, false);
        titleView = (TextView) view.findViewById(R.id.textViewNavigationTitle);
        titleView.setText(titleResId);
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        connectButton = (Button) view.findViewById(R.id.btn2Setup);
        connectButton.setOnClickListener(this);
        return view;
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onClick(View v) {
        // The setup button calls onNext and the back frame calls onBack, both with null; while
        // callback is null, taps do nothing.
        if (v.getId() == R.id.btn2Setup && callback != null) {
            callback.onNext(null);
        }
        if (v.getId() == R.id.FrameLayoutReturn && callback != null) {
            callback.onBack(null);
        }
    }
}
