/*
 * Builds a row of numbered labels, one per step, and colours each by where it sits relative to the
 * current step. setMax rebuilds the labels and then reapplies the stored step, so setMax and
 * setStep may be called in either order.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A wizard's step numbers in a row, the current step highlighted. */
public class ShowStepsViewGroup extends LinearLayout {
    /**
     * The current step, 1-based. It is kept so that setMax can colour new labels. A value of 0
     * leaves every label grey, and a value past the maximum marks every label done.
     */
    private int step;

    public ShowStepsViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setMax(int max) {
        removeAllViews();
        for (int i = 1; i <= max; i++) {
            TextView number = new TextView(getContext());
            number.setText(String.valueOf(i));
            number.setGravity(Gravity.CENTER);
            number.setPadding(24, 8, 24, 8);
            addView(number);
        }
        setStep(step);
    }

    public int getMax() {
        return getChildCount();
    }

    public int getStep() {
        return step;
    }

    /** Highlights step (1-based); the steps before it are done. */
    public void setStep(int step) {
        this.step = step;
        for (int i = 0; i < getChildCount(); i++) {
            TextView number = (TextView) getChildAt(i);
            // Example with max 4 and step 3: labels 1 and 2 get blue text (done), label 3 is white
            // on blue, and label 4 is grey.
            number.setTextColor(i + 1 == step ? Color.WHITE : i + 1 < step ? Color.rgb(96, 168, 255) : Color.GRAY);
            number.setBackgroundColor(i + 1 == step ? Color.rgb(96, 168, 255) : Color.TRANSPARENT);
        }
    }
}
