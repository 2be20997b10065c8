/*
 * Shows the floating_tip layout as an overlay at the top of the screen through WindowManager. The
 * view is inflated once in the constructor, then texts and the tap action are set on it, and show
 * adds it. The tap and the ten-second timer both go through dismiss, which removes the view only
 * while it is attached, so whichever comes second does nothing.
 */
package com.velberia.airpurifier.data;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.base.log.Logger;
import com.galbemex.mmm.R;

/**
 * The floating tip as an overlay window at the top of the screen (layout floating_tip). A tap runs
 * the action and closes it; it also closes by itself after ten seconds.
 */
public final class FloatingTipWindow implements FloatingTip, View.OnClickListener {
    private final WindowManager windowManager;
    private final View view;
    private Runnable action;

    public FloatingTipWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.floating_tip, null);
        view.setOnClickListener(this);
    }

    @Override
    public void setOnClickAction(Runnable action) {
        this.action = action;
    }

    @Override
    public void setText(int viewId, CharSequence text) {
        ((TextView) view.findViewById(viewId)).setText(text);
    }

    @Override
    public void show() {
        // Overlays use TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE before that;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= 26
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        try {
            // addView throws when the app may not draw over other apps; the tip is then only
            // logged, and the timer never starts.
            windowManager.addView(view, params);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 10000);
        } catch (RuntimeException e) {
            Logger.info("FloatingTipWindow", "no overlay allowed: %s", e);
        }
    }

    private void dismiss() {
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // The view is removed before the action runs, so a screen the action opens is not covered
        // by the tip.
        dismiss();
        if (action != null) {
            action.run();
        }
    }
}
