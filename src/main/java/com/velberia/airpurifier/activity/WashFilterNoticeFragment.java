/*
 * Notice for a washable filter that looks up the device from the "did" argument. It shows the
 * device's wash count against a limit of 16, both as a progress circle with a wash icon and as
 * used and remaining counts. Next continues to the wizard's step two, the change-other-filter link
 * opens the change screen, and the return frame closes the activity.
 */
package com.velberia.airpurifier.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.mmm.R;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.util.ViewFinder;
import com.velberia.airpurifier.view.CircleProgressViewFilterWithAnimation;

public final class WashFilterNoticeFragment extends BaseFilterFragment {

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_wash_filter_notic;
	}

	CircleProgressViewFilterWithAnimation circleView;

	@Override
	protected final void initViews(View view) {
		// Precondition: "did" must name a device that DeviceManager finds and that is an
		// AirDeviceImpl, because the cast and the reads of device.level below depend on it.
		AirDeviceImpl device = (AirDeviceImpl) DeviceManager.findDevice(arguments
				.getString("did"));

		circleView = (CircleProgressViewFilterWithAnimation) ViewFinder.find(
				view, R.id.circle_view);
		// The limit of 16 is also used for the remaining count: for example, level 5 fills 5 of 16
		// on the circle, shows "5" used and "11" remaining.
		circleView.setMaxProgress(16);
		circleView.setProgress(device.level);
		// show the wash icon inside the progress circle
		circleView.showIcon = true;
		circleView.iconBitmap = BitmapFactory.decodeResource(
				circleView.getResources(), R.drawable.wash_filter_icon);

		((TextView) ViewFinder.find(view, R.id.wash_filter_times))
				.setText(String.valueOf(device.level));
		((TextView) ViewFinder.find(view, R.id.wash_filter_remain_times))
				.setText(String.valueOf(16 - device.level));
		((TextView) ViewFinder.find(view, R.id.change_other_filter))
				.setOnClickListener(this);
		view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		((Button) view.findViewById(R.id.next_step)).setOnClickListener(this);
	}

	@Override
	public final void onClickId(int id) {
		switch (id) {
		case R.id.next_step:
			replaceFragment(((FilterChangeActivity) activity).stepTwoFragment);
			break;
		case R.id.change_other_filter:
			replaceFragment(((FilterChangeActivity) activity).changeOtherFilterFragment);
			break;
		case R.id.FrameLayoutReturn:
			activity.finish();
			break;
		}
	}
}
