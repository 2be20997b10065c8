/*
 * Logs, on start(), that no watchdog process exists for the package; the constructor keeps only
 * the package name, for that log line, and takes the other settings without using them.
 */
package com.velberia.airpurifier.service.daemon;

import com.cm.base.log.Logger;

import java.util.HashMap;

/**
 * Plain stand-in for the push service's watchdog, a separate process that restarted the service
 * when the app died. Android no longer lets an app keep such a process, so start() only logs; the
 * keep-alive alarm (AlarmReceiver) restarts the service instead.
 */
public final class DaemonStarter {
    private final String packageName;

    public DaemonStarter(DaemonConfig config, String packageName, String packageCodePath, HashMap options) {
        this.packageName = packageName;
    }

    public void start() {
        Logger.info("DaemonStarter", "no watchdog process for %s; AlarmReceiver keeps the service alive", packageName);
    }
}
