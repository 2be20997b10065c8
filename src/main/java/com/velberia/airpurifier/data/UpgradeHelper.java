/*
 * Process-wide holder of the install or update verdict. getInstance builds it once from the
 * application context, other code sets the isNewInstall and isUpdate flags, and the static hooks
 * only log.
 */
package com.velberia.airpurifier.data;

import android.content.Context;

import com.cm.base.log.Logger;

/**
 * Whether this run is the first after an install or an update, as the push service's start
 * decides it, and the hooks it calls then.
 */
public final class UpgradeHelper {
    public static boolean debug;
    private static UpgradeHelper instance;
    public final Context context;
    public boolean isNewInstall;
    public boolean isUpdate;

    private UpgradeHelper(Context context) {
        this.context = context;
    }

    public static synchronized UpgradeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static void onNewInstall() {
        Logger.info("UpgradeHelper", "new install");
    }

    public static void onUpdate(int lastVersionCode) {
        // lastVersionCode is the version the app ran as before this update.
        Logger.info("UpgradeHelper", "updated from version %d", lastVersionCode);
    }
}
