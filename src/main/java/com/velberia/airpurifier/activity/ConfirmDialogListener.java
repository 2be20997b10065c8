/*
 * Handles confirmation of the dialog shown by FilterCompleteFragment. It shows the progress panel
 * in that fragment's root view and looks up the device named by the "did" argument. It then warns
 * about a disconnected local device, opens ActivityAddDevice for an unauthorized local device, or
 * resets the filter. A reset also clears two alert-point preferences and posts
 * ResetSuccessRunnable on the root view for 3 seconds later.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.DevicePreferences;
import com.galbemex.device.PreferencesManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.view.dialog.OnConfirmListener;
import com.xxx.framework.ui.ToastMaker;

final class ConfirmDialogListener implements OnConfirmListener {

	final FilterCompleteFragment fragment;

	ConfirmDialogListener(FilterCompleteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onConfirm() {
		View layout = fragment.rootView.findViewById(R.id.prompt_layout);
		View progress = fragment.rootView.findViewById(R.id.progress);
		TextView textView = (TextView) fragment.rootView
				.findViewById(R.id.txt_state);

		progress.setVisibility(View.VISIBLE);
		textView.setText(R.string.colatorium_reseting);
		layout.setVisibility(View.VISIBLE);

		// The device comes from the "did" argument rather than DeviceManager's current device.
		AirDeviceImpl currentDeviceImpl = (AirDeviceImpl) DeviceManager
				.findDevice(fragment.getArguments().getString("did"));

		if (currentDeviceImpl.isLocal()
				&& !currentDeviceImpl.isConnected()) {
			ToastMaker.instance.makeText(
					fragment.getActivity(),
					fragment.getString(R.string.dev_detail_waiting),
					Toast.LENGTH_LONG).show();
		} else if (currentDeviceImpl.isLocal()
				&& !currentDeviceImpl.isAuthorized()) {

			final Intent intent = new Intent(fragment.getActivity(), ActivityAddDevice.class);
			intent.putExtra("AddDeviceUnAuth", true);
			intent.putExtra("setPasswd", true);
			fragment.startActivity(intent);
		} else {

			// Every filter type takes the same reset command; the chosen type is not sent.
			currentDeviceImpl.resetFilter();

			DevicePreferences devPrefs = PreferencesManager
					.getPreferences(currentDeviceImpl.getMac());
			devPrefs.remove("filter_alert_point_0");
			devPrefs.remove("filter_alert_point_5");

			// Posted on the root view, so the 3-second step runs on the UI thread without a
			// separate handler.
			fragment.rootView.postDelayed(
					new ResetSuccessRunnable(fragment), 3000);
		}
	}

}
