/*
 * Runs 3 seconds after step two sends the filter reset. It hides the spinner, shows the success
 * text, then posts FinishActivityRunnable to close the activity one second later. It stops early
 * if rootView is null.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.TextView;

import com.galbemex.mmm.R;

final class ResetProgressRunnable implements Runnable {

	final ColatoriumChangeStep2Fragment step2Fragment;

	ResetProgressRunnable(ColatoriumChangeStep2Fragment step2Fragment) {
		this.step2Fragment = step2Fragment;
	}

	@Override
	public void run() {
		if (step2Fragment.rootView == null) {
			return;
		}

		final View progress = step2Fragment.rootView
				.findViewById(R.id.progress);
		final TextView textView = (TextView) step2Fragment.rootView
				.findViewById(R.id.txt_state);
		progress.setVisibility(View.GONE);
		textView.setText(R.string.colatorium_change_success);

		step2Fragment.rootView.postDelayed(new FinishActivityRunnable(this),
				(long) 1000);
	}

}
