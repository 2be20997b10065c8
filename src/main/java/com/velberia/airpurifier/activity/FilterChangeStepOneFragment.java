/*
 * First screen of the filter-change wizard hosted by FilterChangeActivity. It sets the step
 * indicator to step 1, out of 5 for washable filters or 4 otherwise. Clicks go to the activity's
 * shared step-two fragment, to the buy page, or close the activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.mmm.R;
import com.galbemex.device.FilterType;
import com.velberia.airpurifier.util.AppConfigLoader;
import com.velberia.airpurifier.util.ViewFinder;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public final class FilterChangeStepOneFragment extends BaseFilterFragment {

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_change_filter_step_one;
	}

	@Override
	protected final void initViews(View view) {
		// getInt returns 0 when "filterType" is absent, so 0 means no type was chosen and the
		// device's own filter type is used instead.
		int filterType = arguments.getInt("filterType");
		if (filterType == 0) {
			filterType = ((FilterChangeActivity) activity).device.filterType.value;
		}
		ShowStepsViewGroup stepsViewGroup = (ShowStepsViewGroup) ViewFinder
				.find(view, R.id.step_pic_lyt);
		// Washable filters get one extra screen, the wash step three, so the indicator counts 5
		// steps instead of 4.
		if (FilterType.WASHABLE.value == filterType) {
			stepsViewGroup.setMax(5);
		} else {
			stepsViewGroup.setMax(4);
		}
		stepsViewGroup.setStep(1);
		view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		((TextView) view.findViewById(R.id.buy_colatorium))
				.setOnClickListener(this);
		((Button) view.findViewById(R.id.next_step)).setOnClickListener(this);
	}

	@Override
	public final void onClickId(int id) {
		switch (id) {
		case R.id.next_step:
			replaceFragment(((FilterChangeActivity) activity).stepTwoFragment);
			break;
		case R.id.buy_colatorium:
			AppConfigLoader.openBuyPage(activity);
			break;
		case R.id.FrameLayoutReturn:
			activity.finish();
			break;
		}
	}
}
