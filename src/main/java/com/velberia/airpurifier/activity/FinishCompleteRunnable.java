/*
 * Final link of the FilterCompleteFragment reset chain: it closes the host activity if the
 * fragment is still attached.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;

final class FinishCompleteRunnable implements Runnable {

	final ResetSuccessRunnable successRunnable;

	FinishCompleteRunnable(ResetSuccessRunnable successRunnable) {
		this.successRunnable = successRunnable;
	}

	@Override
	public void run() {
		Activity activity = successRunnable.fragment.getActivity();
		if (activity != null) {
			activity.finish();
		}
	}
}
