/*
 * Thin static wrappers over findViewById for an activity or a view.
 */
package com.velberia.airpurifier.util;

import android.app.Activity;
import android.view.View;

public final class ViewFinder {
    public static View find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View find(View view, int id) {
        return view.findViewById(id);
    }
}
