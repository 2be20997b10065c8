/*
 * Converts dp to whole pixels by screen density, rounded. Example: 24 dp at density 2.75 gives 66
 * px.
 */
package com.xxx.framework.util;

import android.content.Context;

public final class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
