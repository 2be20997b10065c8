/*
 * First screen of the colatorium change, built on framework fragments. It shows four swipeable
 * instruction pictures with a circle indicator. It reports analytics with the current device's MAC
 * and filter life, and reads static state on ColatoriumChangeActivity: entrySource, fromPrompt,
 * reportTag and reportExtra. Next replaces it with step two, buy opens the purchase page, and
 * return sets backPressed before handing off to the activity's back handling.
 */
package com.velberia.airpurifier.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.data.Analytics;
import com.velberia.airpurifier.util.AppConfigLoader;
import com.velberia.airpurifier.view.viewflow.CircleFlowIndicator;
import com.velberia.airpurifier.view.viewflow.OnPageChangedListener;
import com.velberia.airpurifier.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.List;

public final class ColatoriumChangeStep1Fragment extends Fragment implements
		View.OnClickListener,
		OnPageChangedListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_colatorium_change_step_1,
				container, false);
		((TextView) view.findViewById(R.id.textViewNavigationTitle))
				.setText(R.string.title_change_colatorium);
		view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		((TextView) view.findViewById(R.id.buy_colatorium))
				.setOnClickListener(this);
		((Button) view.findViewById(R.id.next_step)).setOnClickListener(this);
		// The list order is kept in step with FilterPicAdapter, which pairs positions 0 to 3 with
		// content texts 1 to 4, so air_pic_3 is shown with the second text.
		final ViewFlow viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		List pictures = new ArrayList();
		pictures.add(R.drawable.air_pic_1);
		pictures.add(R.drawable.air_pic_3);
		pictures.add(R.drawable.air_pic_2);
		pictures.add(R.drawable.air_pic_4);

		viewFlow.setOnPageChangedListenr(this);
		viewFlow.setAdapter(new FilterPicAdapter(pictures, getActivity()));
		viewFlow.setFlowIndicator((CircleFlowIndicator) view
				.findViewById(R.id.cfi_devices));

		// Cleared each time the view is built, so a return press from an earlier screen does not
		// stay set.
		ColatoriumChangeActivity.backPressed = false;
		AirDeviceImpl airDeviceImpl = (AirDeviceImpl) DeviceManager.getCurrentDevice();

		// The view event is reported only when the flow came from a prompt, always with first
		// value 3.
		if (ColatoriumChangeActivity.fromPrompt) {
			Analytics.report(3, 2, 1, ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
					String.valueOf(airDeviceImpl.getFilterLife()),
					ColatoriumChangeActivity.reportExtra);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		AirDeviceImpl airDeviceImpl = (AirDeviceImpl) DeviceManager
				.getCurrentDevice();

		// The device is read once here and used by every report in the branches below.
		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			ColatoriumChangeActivity.backPressed = true;
			getActivity().onBackPressed();

			break;
		case R.id.next_step:
			FragmentTransaction tr = getFragmentManager().beginTransaction();
			ColatoriumChangeStep2Fragment f = new ColatoriumChangeStep2Fragment();
			f.setArguments(this.getArguments());
			// No back stack entry is added, so step two goes back by building a new step one
			// itself.
			tr.replace(R.id.container, f, "two");
			tr.commit();

			// Maps entrySource 1, 2, 3 and 9 to first values 1, 4, 5 and 9, replaced by 3 when
			// fromPrompt is set. For example, entrySource 2 with fromPrompt false reports (4, 2,
			// 2, ...). Any other source reports nothing.
			if (ColatoriumChangeActivity.entrySource == 1) {
				Analytics.report(ColatoriumChangeActivity.fromPrompt ? 3 : 1, 2, 2,  ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
						String.valueOf(airDeviceImpl.getFilterLife()),
						ColatoriumChangeActivity.reportExtra);
			} else if (ColatoriumChangeActivity.entrySource == 2) {
				Analytics.report(ColatoriumChangeActivity.fromPrompt ? 3 : 4, 2, 2, ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
						String.valueOf(airDeviceImpl.getFilterLife()),
						ColatoriumChangeActivity.reportExtra);
			} else if (ColatoriumChangeActivity.entrySource == 3) {
				Analytics.report(ColatoriumChangeActivity.fromPrompt ? 3 : 5, 2, 2, ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
						String.valueOf(airDeviceImpl.getFilterLife()),
						ColatoriumChangeActivity.reportExtra);
			} else if (ColatoriumChangeActivity.entrySource == 9) {
				Analytics.report(ColatoriumChangeActivity.fromPrompt ? 3 : 9, 2, 2, ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
						String.valueOf(airDeviceImpl.getFilterLife()),
						ColatoriumChangeActivity.reportExtra);

			}

			break;

		case R.id.buy_colatorium:
			AppConfigLoader.openBuyPage(getActivity());
			// Same source mapping as the next-step branch, but with third value 5 for the buy
			// action.
			if (ColatoriumChangeActivity.entrySource == 1) {
			Analytics.report(ColatoriumChangeActivity.fromPrompt ? 3 : 1, 2, 5, ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
						String.valueOf(airDeviceImpl.getFilterLife()),
						ColatoriumChangeActivity.reportExtra);	
			} else if (ColatoriumChangeActivity.entrySource == 2) {
				Analytics.report(ColatoriumChangeActivity.fromPrompt ? 3 : 4, 2, 5,   ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
						String.valueOf(airDeviceImpl.getFilterLife()),
						ColatoriumChangeActivity.reportExtra);
			} else if (ColatoriumChangeActivity.entrySource == 3) {
Analytics.report(ColatoriumChangeActivity.fromPrompt ? 3 : 5, 2, 5,  ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
						String.valueOf(airDeviceImpl.getFilterLife()),
						ColatoriumChangeActivity.reportExtra);	
			} else if (ColatoriumChangeActivity.entrySource == 9) {
			Analytics.report(ColatoriumChangeActivity.fromPrompt ? 3 : 9, 2, 5,   ColatoriumChangeActivity.reportTag, airDeviceImpl.getMac(),
						String.valueOf(airDeviceImpl.getFilterLife()),
						ColatoriumChangeActivity.reportExtra);	
			}			
			break;

		default:
			break;
		}
	}

	/**
	 * Page callbacks are required by OnPageChangedListener and do nothing here.
	 */
	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageStateChanged() {

	}
}
