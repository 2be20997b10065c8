/*
 * Draws a centred row of dots and fills the one at the current index. ViewFlow feeds it the page
 * count and the current page through setPages, which triggers a redraw.
 */
package com.velberia.airpurifier.view.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One dot per page of a ViewFlow, the current one filled. */
public class CircleFlowIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int count;
    int current;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setPages(int count, int current) {
        this.count = count;
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot is half the height across, and dot centres sit four radii apart. Example:
        // height 20, width 200, 3 dots gives radius 5, step 20, and the first centre at (200 - 40)
        // / 2 = 80.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float start = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.rgb(96, 168, 255) : Color.LTGRAY);
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
