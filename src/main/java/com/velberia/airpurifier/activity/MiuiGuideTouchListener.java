/*
 * Consumes every touch on the view it is attached to by returning true, so that view's own touch
 * handling never runs.
 */
package com.velberia.airpurifier.activity;

import android.view.MotionEvent;
import android.view.View;

final class MiuiGuideTouchListener implements View.OnTouchListener {

	final MIUIGuideActivity activity;

	MiuiGuideTouchListener(MIUIGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
