/*
 * Step just before the reset screen, shared by both filter kinds. It shows step 4 of 5 for
 * washable filters, which have passed the extra wash step, or step 3 of 4 otherwise. Next goes to
 * the activity's resetFragment, back returns, and the return frame closes the activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

import com.galbemex.mmm.R;
import com.galbemex.device.FilterType;
import com.velberia.airpurifier.util.ViewFinder;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public final class FilterChangeStepThreeFragment extends BaseFilterFragment {

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_change_filter_step_three;
	}

	@Override
	protected final void initViews(View view) {
		int filterType = arguments.getInt("filterType");
		if (filterType == 0) {
			filterType = ((FilterChangeActivity) activity).device.filterType.value;
		}
		ShowStepsViewGroup stepsViewGroup = (ShowStepsViewGroup) ViewFinder
				.find(view, R.id.step_pic_lyt);
		if (FilterType.WASHABLE.value == filterType) {
			stepsViewGroup.setMax(5);
			stepsViewGroup.setStep(4);
		} else {
			stepsViewGroup.setMax(4);
			stepsViewGroup.setStep(3);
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
			replaceFragment(((FilterChangeActivity) activity).resetFragment);
			break;
		case R.id.back_off:
			// Back goes through the activity's back handling instead of naming a screen, since the
			// previous one is the wash step for washable filters and step two otherwise.
			activity.onBackPressed();
			break;
		case R.id.FrameLayoutReturn:
			activity.finish();
			break;
		}
	}
}
