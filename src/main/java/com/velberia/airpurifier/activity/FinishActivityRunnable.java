/*
 * Final link of the step-two reset chain: it closes the host activity, and does nothing if the
 * fragment has already lost its activity.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;

final class FinishActivityRunnable implements Runnable {

	final ResetProgressRunnable resetProgressRunnable;

	FinishActivityRunnable(ResetProgressRunnable resetProgressRunnable) {
		this.resetProgressRunnable = resetProgressRunnable;
	}

	@Override
	public void run() {
		Activity activity = resetProgressRunnable.step2Fragment.getActivity();
		if (activity != null) {
			activity.finish();
		}
	}
}
