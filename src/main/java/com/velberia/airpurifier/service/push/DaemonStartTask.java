/*
 * Starts a daemon process for the push service: run takes the application context of the owning
 * PushService, then hands a new DaemonConfig, the package name, the package code path and an empty
 * options map to a DaemonStarter, which it starts.
 */
package com.velberia.airpurifier.service.push;

import android.content.Context;

import com.velberia.airpurifier.service.daemon.DaemonConfig;
import com.velberia.airpurifier.service.daemon.DaemonStarter;

import java.util.HashMap;

final class DaemonStartTask implements Runnable {
    final PushService service;

    DaemonStartTask(PushService service) {
        super();
        this.service = service;
    }

    @Override
    public final void run() {
        Context applicationContext = this.service.getApplicationContext();
        HashMap options = new HashMap<>();

        DaemonConfig config = new DaemonConfig();
        String packageName = applicationContext.getPackageName();
        String packageCodePath = applicationContext.getPackageCodePath();

        new DaemonStarter(config, packageName, packageCodePath, options).start();
    }
}
