/*
 * Wraps Toast.makeText behind one shared instance. makeTextRes always uses the short duration, and
 * neither method shows the toast.
 */
package com.xxx.framework.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's toasts; callers show them.
 */
public final class ToastMaker {
    public static final ToastMaker instance = new ToastMaker();

    public Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public Toast makeTextRes(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }
}
