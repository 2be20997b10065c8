/*
 * Draws a ring as a full grey oval plus an arc that starts at 12 o'clock and sweeps clockwise in
 * proportion to progress over maxProgress; setters only store values and invalidate, and onDraw
 * derives all sizes from the current view size. Subclasses reach progress, maxProgress and the arc
 * paint directly.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a percentage: a grey track and an arc in the ring's colour.
 */
public class CircleProgressViewFilter extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int progress;
    protected int maxProgress = 100;

    public CircleProgressViewFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setColor(Color.rgb(96, 168, 255));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setCircleColor(int color) {
        arc.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 120 x 120 view gives a 10 px stroke and a box from 10 to 110, so the ring,
        // centred on the box edge, stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        RectF box = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawOval(box, track);
        // progress 25 of 100 sweeps 90 degrees; a maxProgress of 0 or less divides by 1 instead.
        canvas.drawArc(box, -90, 360f * progress / Math.max(1, maxProgress), false, arc);
    }
}
