/*
 * A CircleProgressViewFilter under its own name, with no drawing of its own.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The result screen's ring: the filter ring's percentage drawing.
 */
public class CircleProgressView extends CircleProgressViewFilter {
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
