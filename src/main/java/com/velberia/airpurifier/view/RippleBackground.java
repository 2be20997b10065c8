/*
 * Draws a fading circle behind its children and, while running, asks for a redraw every animation
 * frame; startRipple records the start time, and stopRipple ends the loop with one last plain
 * redraw.
 */
package com.velberia.airpurifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A pulsing ring behind a button while its request is pending: it grows from the button's size to
 * the layout's edge once a second until stopped.
 */
public class RippleBackground extends RelativeLayout {
    static final long PERIOD_MS = 1000;
    public boolean running;
    private long startTime;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(90, 96, 168, 255));
        // A ViewGroup skips onDraw unless told it draws, so without this no ring appears.
        setWillNotDraw(false);
    }

    public void startRipple() {
        running = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopRipple() {
        running = false;
        invalidate();
    }

    /** ms since the ripple started; 0 when it is not running. */
    public long getRippleExcedTime() {
        return running ? SystemClock.uptimeMillis() - startTime : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            // Example: 1250 ms gives phase 0.25, alpha 90 and a radius of 0.625 of half the
            // smaller side; each second the ring grows from half to the full half-side and fades
            // from 120 to 0, setAlpha replacing the constructor's alpha of 90.
            float phase = (getRippleExcedTime() % PERIOD_MS) / (float) PERIOD_MS;
            float max = Math.min(getWidth(), getHeight()) / 2f;
            paint.setAlpha((int) (120 * (1 - phase)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * (0.5f + 0.5f * phase), paint);
            postInvalidateOnAnimation();
        }
    }
}
