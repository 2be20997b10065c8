/*
 * Rebuilds one TextView per given text on each setTexts call, each with weight 1 and zero width so
 * all get equal width.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The labels of a seek bar's stops, spread evenly under it. */
public class SeekBarTextLayout extends LinearLayout {
    public SeekBarTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTexts(String[] texts) {
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            TextView label = new TextView(getContext());
            label.setText(texts[i]);
            // The first label hugs the left, the last the right, the others are centred; a single
            // label is left-aligned and an empty array leaves no labels.
            label.setGravity(i == 0 ? Gravity.LEFT : i == texts.length - 1 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
