/*
 * Renders views into ARGB bitmaps. capture draws a laid-out view. footer inflates, measures and
 * lays out the share layout off screen, then captures it. merge stacks two bitmaps into a new one.
 */
package com.xxx.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.galbemex.mmm.R;

/**
 * Pictures for sharing: a view as it is drawn, the app's share footer, and two pictures stacked.
 */
public final class BitmapUtils {
    /** The view drawn at its laid-out size (1x1 before layout). */
    public static Bitmap capture(View view) {
        // A bitmap cannot have zero width or height, so a view not yet laid out yields a blank 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The footer every share carries (layout view_share), as wide as the phone's screen. */
    public static Bitmap footer(Context context) {
        View footer = LayoutInflater.from(context).inflate(R.layout.view_share, null, false);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Measured at exactly the screen width, with unbounded height so the layout picks its own.
        // Without measure and layout, the view would have zero size.
        footer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        footer.layout(0, 0, footer.getMeasuredWidth(), footer.getMeasuredHeight());
        return capture(footer);
    }

    /** top above bottom, as wide as the wider, on white. */
    public static Bitmap merge(Bitmap top, Bitmap bottom) {
        Bitmap merged = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        // White fills the strip beside the narrower bitmap and shows through transparent pixels.
        // Example: 1080x400 over 720x200 gives 1080x600, with the right 360 px of the lower part
        // white.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return merged;
    }
}
