/*
 * Draws a list of history points as a closed path filled with a vertical gradient, from a more
 * opaque blue at the top to a faint one at the bottom. setStatusHistory replaces the points and
 * requests a redraw, and onDraw rescales them on every draw.
 */
package com.velberia.airpurifier.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galbemex.history.HistoryPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The night's indoor PM2.5 as a filled area only (no axes or line): the readings spread evenly
 * across the width, the highest reaching the top.
 */
public class ShaderOnlyGraphView extends View {
    private final List<HistoryPoint> points = new ArrayList<HistoryPoint>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShaderOnlyGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Copies the list's elements. The list must hold only HistoryPoint objects, because onDraw
     * reads each element as one.
     */
    public void setStatusHistory(List history) {
        points.clear();
        points.addAll(history);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With one point there is no gap between points, since x divides by size - 1. A view not
        // yet laid out has nothing to draw on.
        if (points.size() < 2 || getHeight() == 0) {
            return;
        }
        // Starting at 1 keeps the divisor positive when every value is 0, which draws a flat area
        // along the bottom.
        int max = 1;
        for (HistoryPoint point : points) {
            max = Math.max(max, point.value);
        }
        Path area = new Path();
        area.moveTo(0, getHeight());
        for (int i = 0; i < points.size(); i++) {
            // y = height * (1 - value / max). Example: height 100, max 60, value 48 gives y 20.
            area.lineTo(getWidth() * i / (points.size() - 1f), getHeight() * (1 - points.get(i).value / (float) max));
        }
        area.lineTo(getWidth(), getHeight());
        area.close();
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.argb(200, 61, 139, 255),
                Color.argb(40, 61, 139, 255), Shader.TileMode.CLAMP));
        canvas.drawPath(area, paint);
    }
}
