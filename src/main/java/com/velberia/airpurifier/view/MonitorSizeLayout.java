/*
 * Reports keyboard changes by comparing each new height with the previous one and calling the
 * listener only on a jump of more than a quarter.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that tells when the soft keyboard opens or closes, from its own height shrinking or
 * growing by more than a quarter.
 */
public class MonitorSizeLayout extends RelativeLayout {
    public interface KeyBoardListener {
        void onKeyBoardStateChange(boolean shown);
    }

    private KeyBoardListener listener;

    public MonitorSizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, which is skipped; e.g. 1600 to 900 (700 > 400) reports
        // shown, 1600 to 1500 reports nothing.
        if (listener != null && oldh > 0 && Math.abs(h - oldh) > oldh / 4) {
            listener.onKeyBoardStateChange(h < oldh);
        }
    }
}
