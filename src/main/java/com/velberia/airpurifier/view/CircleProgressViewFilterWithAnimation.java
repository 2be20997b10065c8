/*
 * Animates the drawn arc apart from the stored value: setProgress stores the target at once, then
 * a ValueAnimator moves the private shown value from 0 to it, invalidating each frame. onDraw
 * draws with shown in place of progress, so getProgress reports the target throughout.
 */
package com.velberia.airpurifier.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The filter ring for a count (e.g. washes done of 16): the arc grows to the new value, and an icon
 * may sit in the middle.
 */
public class CircleProgressViewFilterWithAnimation extends CircleProgressViewFilter {
    public boolean showIcon;
    public Bitmap iconBitmap;
    private float shown;

    public CircleProgressViewFilterWithAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
        invalidate();
    }

    @Override
    public void setProgress(int value) {
        super.setProgress(value);
        // Each call starts from 0, not from the value drawn before.
        ValueAnimator animator = ValueAnimator.ofFloat(0, value);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                shown = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int target = progress;
        // The base class reads progress, so it is swapped for the rounded animated value and put
        // back after drawing; e.g. 8 of 16 at shown 3.6 draws 4 of 16, 90 degrees.
        progress = Math.round(shown);
        super.onDraw(canvas);
        progress = target;
        if (showIcon && iconBitmap != null) {
            canvas.drawBitmap(iconBitmap, (getWidth() - iconBitmap.getWidth()) / 2f,
                    (getHeight() - iconBitmap.getHeight()) / 2f, null);
        }
    }
}
