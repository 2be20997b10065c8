/*
 * Wash-filter notice that reuses the wash-notice layout but shows a fixed count of 16 instead of a
 * device reading. Its next and change-other-filter buttons both lead to the activity's
 * change-other-filter screen; it can also open the buy page or close the activity.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.util.AppConfigLoader;
import com.velberia.airpurifier.util.ViewFinder;

public final class WashFilterNoticeFixedFragment extends BaseFilterFragment {

	@Override
	protected final int getLayoutId() {
		return R.layout.fragment_wash_filter_notic;
	}

	@Override
	protected final void initViews(View view) {
		((TextView) ViewFinder.find(view, R.id.wash_filter_times)).setText("16");
		((TextView) ViewFinder.find(view, R.id.change_other_filter))
				.setOnClickListener(this);
		view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		((Button) view.findViewById(R.id.next_step)).setOnClickListener(this);
		((TextView) view.findViewById(R.id.buy_colatorium))
				.setOnClickListener(this);
	}

	@Override
	public final void onClickId(int id) {
		// change_other_filter has no body and falls through, so both buttons take the same branch.
		switch (id) {
		case R.id.change_other_filter:
		case R.id.next_step:
			// Here, continuing leads to changing the filter rather than washing it, as using another
			// filter does.
			replaceFragment(((FilterChangeActivity) activity).changeOtherFilterFragment);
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
