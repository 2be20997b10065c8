/*
 * Second wizard step, shown as step 2 of 5 or 2 of 4. Its next button branches by filter type:
 * washable filters go to the extra wash step three, and all others go straight to the shared step
 * three.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

import com.galbemex.mmm.R;
import com.galbemex.device.FilterType;
import com.velberia.airpurifier.util.ViewFinder;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public final class FilterChangeStepTwoFragment extends BaseFilterFragment {

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_change_filter_step_two;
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
		} else {
			stepsViewGroup.setMax(4);
		}
		stepsViewGroup.setStep(2);
		view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		((Button) view.findViewById(R.id.next_step)).setOnClickListener(this);
		((Button) ViewFinder.find(view, R.id.back_off))
				.setOnClickListener(this);
	}

	@Override
	public final void onClickId(int id) {
		switch (id) {
		case R.id.next_step:
			// The type is resolved again at click time with the same fallback as initViews,
			// because the resolved value is not kept in a field.
			int filterType = arguments.getInt("filterType");
			if (filterType == 0) {
				filterType = ((FilterChangeActivity) activity).device.filterType.value;
			}
			// Example: a washable type leads to washStepThreeFragment (3 of 5) and then
			// stepThreeFragment (4 of 5), while any other type skips straight to stepThreeFragment
			// at 3 of 4.
			if (FilterType.WASHABLE.value == filterType) {
				replaceFragment(((FilterChangeActivity) activity).washStepThreeFragment);
			} else {
				replaceFragment(((FilterChangeActivity) activity).stepThreeFragment);
			}
			break;
		case R.id.back_off:
			activity.onBackPressed();
			break;
		case R.id.FrameLayoutReturn:
			activity.finish();
			break;
		}
	}
}
