/*
 * Touch listener that returns false, so the picker still handles every event itself.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.view.MotionEvent;
import android.view.View;

/** Keeps the page from scrolling while the hour picker is dragged; the picker still scrolls. */
final class HourPickerTouchListener implements View.OnTouchListener {
    final AutoSwitchAddFragment fragment;

    HourPickerTouchListener(AutoSwitchAddFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getParent() != null) {
            // Interception is disallowed for every action except ACTION_UP, and a lift hands
            // scrolling back to the page.
            v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        }
        return false;
    }
}
