/*
 * Extra wizard step that step two opens only for washable filters. It marks step 3 of 5 on the
 * indicator, and its next button leads to the shared step three, which then shows 4 of 5.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

import com.galbemex.mmm.R;
import com.galbemex.device.FilterType;
import com.velberia.airpurifier.util.ViewFinder;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public final class WashFilterStepThreeFragment extends BaseFilterFragment {

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_change_wash_filter_step_three;
	}

	@Override
	protected final void initViews(View view) {
		ShowStepsViewGroup stepsViewGroup = (ShowStepsViewGroup) ViewFinder
				.find(view, R.id.step_pic_lyt);
		// It sits at 3 of 5, between step two and the shared step three, for the type chosen (the
		// "filterType" argument) or else the device's own.
		int filterType = arguments.getInt("filterType");
		if (filterType == 0) {
			filterType = ((FilterChangeActivity) activity).device.filterType.value;
		}
		if (FilterType.WASHABLE.value == filterType) {
			stepsViewGroup.setMax(5);
			stepsViewGroup.setStep(3);
		} else {
			// For other types only the maximum is set; no step is chosen here.
			stepsViewGroup.setMax(4);
		}

		view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		((Button) view.findViewById(R.id.next_step)).setOnClickListener(this);
		((Button) ViewFinder.find(view, R.id.back_off))
				.setOnClickListener(this);
	}

	@Override
	public final void onClickId(int id) {
		switch (id) {
		case R.id.next_step:
			replaceFragment(((FilterChangeActivity) activity).stepThreeFragment);
			break;
		case R.id.back_off:
			// Back relies on the activity's back handling to leave this screen rather than naming
			// step two.
			activity.onBackPressed();
			break;
		case R.id.FrameLayoutReturn:
			activity.finish();
			break;
		}
	}
}
