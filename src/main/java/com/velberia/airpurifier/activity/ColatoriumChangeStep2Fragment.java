/*
 * Second screen of the colatorium change. Next shows a progress panel, then branches on the
 * current device. A local device that is not connected gets a waiting toast. A connected but
 * unauthorized local device opens ActivityAddDevice to set a password. Otherwise the filter is
 * reset, two stored alert points are cleared and ResetProgressRunnable is posted for 3 seconds
 * later. Return rebuilds step one in place.
 */
package com.velberia.airpurifier.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.device.DevicePreferences;
import com.galbemex.device.PreferencesManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.data.Analytics;
import com.xxx.framework.ui.ToastMaker;

public final class ColatoriumChangeStep2Fragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Holds the pending ResetProgressRunnable so onDestroyView can drop it.
	 */
	private Handler handler = new Handler();

	@Override
	public void onDestroyView() {
		// Removes the 3-second reset callback so it cannot run after this view is torn down.
		handler.removeCallbacksAndMessages(null);

		super.onDestroyView();
	}

	/**
	 * Package-private because ResetProgressRunnable reads it to update the panel.
	 */
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_colatorium_change_step_2, container, false);

		TextView textViewNavigationTitle = (TextView) rootView
				.findViewById(R.id.textViewNavigationTitle);
		textViewNavigationTitle.setText(R.string.title_change_colatorium);
		rootView.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.next_step)).setOnClickListener(this);
		final View layout = rootView.findViewById(R.id.prompt_layout);
		// The prompt panel stays hidden until next is pressed.
		layout.setVisibility(View.GONE);
		ColatoriumChangeActivity.backPressed = false;
		AirDeviceImpl airDeviceImpl = (AirDeviceImpl) DeviceManager
				.getCurrentDevice();
		// Unlike step one, the view event here is reported every time, with values (2, 3, 1).
		Analytics.report(2, 3, 1, ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
				String.valueOf(airDeviceImpl.getFilterLife()),
				ColatoriumChangeActivity.reportExtra);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		AirDeviceImpl airDeviceImpl = (AirDeviceImpl) DeviceManager
				.getCurrentDevice();

		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			// Return swaps in a new step one carrying the same arguments, instead of popping a
			// back stack.
			FragmentTransaction tr = getFragmentManager().beginTransaction();
			ColatoriumChangeStep1Fragment f = new ColatoriumChangeStep1Fragment();
			f.setArguments(this.getArguments());
			tr.replace(R.id.container, f, "one");
			tr.commit();
			ColatoriumChangeActivity.resetStep();
			ColatoriumChangeActivity.backPressed = true;

			Analytics.report(2, 3, 3, ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
					String.valueOf(airDeviceImpl.getFilterLife()),
					ColatoriumChangeActivity.reportExtra);

			break;
		case R.id.next_step:
			View view = getView();
			View layout = view.findViewById(R.id.prompt_layout);
			View progress = view.findViewById(R.id.progress);
			TextView textView = (TextView) view.findViewById(R.id.txt_state);

			// The panel is shown in its resetting state before the device checks. Only the reset
			// branch later changes this text.
			progress.setVisibility(View.VISIBLE);
			textView.setText(R.string.colatorium_reseting);
			layout.setVisibility(View.VISIBLE);

			AirDeviceImpl currentDeviceImpl = (AirDeviceImpl) DeviceManager
					.getCurrentDevice();

			// Order matters: a disconnected local device is caught first, so the second branch
			// sees only connected local devices.
			if (currentDeviceImpl.isLocal()
					&& !currentDeviceImpl.isConnected()) {
				ToastMaker.instance
						.makeText(getActivity(),
								getString(R.string.dev_detail_waiting),
								Toast.LENGTH_LONG).show();
			} else if (currentDeviceImpl.isLocal()
					&& currentDeviceImpl.isConnected() && !currentDeviceImpl.isAuthorized()) {
				// Records the device as current before the add-device screen opens.
				DeviceManager.setCurrentDevice(currentDeviceImpl);

				Intent intent = new Intent(getActivity(), ActivityAddDevice.class);
				intent.putExtra("AddDeviceUnAuth", true);
				intent.putExtra("setPasswd", true);
				startActivity(intent);
			} else {

				currentDeviceImpl.resetFilter();

				DevicePreferences devPrefs = PreferencesManager
						.getPreferences(currentDeviceImpl.getMac());
				// Both alert-point keys are removed from this MAC's preferences after the reset
				// command.
				devPrefs.remove("filter_alert_point_0");
				devPrefs.remove("filter_alert_point_5");

				// After 3000 ms the runnable hides the spinner and shows success.
				handler.postDelayed(new ResetProgressRunnable(this), 3000);
			}
			
			// Reported in all three branches, using the device read at the top of onClick.
			Analytics.report(2, 3, 2, ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
					String.valueOf(airDeviceImpl.getFilterLife()),
					ColatoriumChangeActivity.reportExtra);
			break;
		default:
			break;
		}
	}

}
