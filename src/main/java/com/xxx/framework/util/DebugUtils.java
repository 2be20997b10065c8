/*
 * Reads the debuggable flag from the application info of the app context that AppManager holds.
 */
package com.xxx.framework.util;

import android.content.pm.ApplicationInfo;

import com.galbemex.app.AppManager;

public final class DebugUtils {
    /** Whether this is a debuggable build. */
    public static boolean isDebug() {
        return (AppManager.getInstance().context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
