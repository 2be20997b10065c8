/*
 * Runs 3 seconds after a confirmed reset on FilterCompleteFragment. It hides the spinner, shows
 * the success text, and posts FinishCompleteRunnable to close the activity after one more second.
 * A null rootView stops it.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.TextView;

import com.galbemex.mmm.R;

final class ResetSuccessRunnable implements Runnable {

	final FilterCompleteFragment fragment;

	ResetSuccessRunnable(FilterCompleteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.rootView == null) {
			return;
		}

		final View progress = fragment.rootView
				.findViewById(R.id.progress);
		final TextView textView = (TextView) fragment.rootView
				.findViewById(R.id.txt_state);
		progress.setVisibility(View.GONE);
		textView.setText(R.string.colatorium_change_success);

		fragment.rootView.postDelayed(
				new FinishCompleteRunnable(this), (long) 1000);
	}

}
