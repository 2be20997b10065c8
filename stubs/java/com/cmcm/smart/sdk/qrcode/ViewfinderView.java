/*
 * Stand-in for the QR scanner SDK (com.cmcm.smart.sdk.qrcode): darkens the screen around the scan
 * frame and outlines the frame.
 */
package com.cmcm.smart.sdk.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {
    private final Paint mask = new Paint();
    private final Paint border = new Paint();
    FrameConfig frame;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask.setColor(Color.argb(150, 0, 0, 0));
        border.setColor(Color.GREEN);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null) {
            return;
        }
        Rect r = frame.rect(getWidth());
        canvas.drawRect(0, 0, getWidth(), r.top, mask);
        canvas.drawRect(0, r.top, r.left, r.bottom, mask);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mask);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mask);
        canvas.drawRect(r, border);
    }
}
