/*
 * Step that shows the steps indicator at its last step: five steps for washable filters, four for
 * others. It takes the filter type from the shared arguments, or from the host's device when none
 * is stored. Next moves to the host's finalStepFragment, back_off goes back one step, and return
 * closes the activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;

import com.galbemex.device.FilterType;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.util.ViewFinder;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public final class FilterStepFourFragment extends BaseFilterFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_change_filter_step_four;
	}

	@Override
	protected void initViews(View view) {
		// Bundle.getInt returns 0 when the "filterType" key is absent.
		int type = getArguments().getInt("filterType");
		// 0 means no type was chosen; fall back to the device's current filter type
		if (type == 0) {
			type = ((FilterChangeActivity) getActivity()).device.filterType.value;
		}
		final ShowStepsViewGroup stepsViewGroup = (ShowStepsViewGroup) ViewFinder
				.find(view, R.id.step_pic_lyt);

		// Example: a washable type sets max and current step to 5; any other value gives 4 and 4.
		if (FilterType.WASHABLE.value == type) {
			stepsViewGroup.setMax(5);
			stepsViewGroup.setStep(5);

		} else {
			stepsViewGroup.setMax(4);
			stepsViewGroup.setStep(4);
		}
		view.findViewById(R.id.FrameLayoutReturn)
				.setOnClickListener(this);
		((Button) view.findViewById(R.id.next_step))
				.setOnClickListener(this);
		((Button) ViewFinder.find(view, R.id.back_off))
				.setOnClickListener(this);
	}

	@Override
	public void onClickId(int id) {
		switch (id) {
		case R.id.next_step:
			replaceFragment(((FilterChangeActivity) getActivity()).finalStepFragment);
			break;
		case R.id.back_off:
			getActivity().onBackPressed();
			break;
		case R.id.FrameLayoutReturn:
			getActivity().finish();
			break;
		}
	}

}
