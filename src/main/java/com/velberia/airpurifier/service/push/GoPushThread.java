/*
 * A background-priority HandlerThread that keeps a reference to the PushService it serves, so work
 * posted to its looper can reach the service.
 */
package com.velberia.airpurifier.service.push;

import android.os.HandlerThread;
import android.os.Process;

/**
 * The thread the push service connects on and its push connection reads on.
 */
final class GoPushThread extends HandlerThread {
    final PushService service;

    GoPushThread(PushService service, String name) {
        super(name, Process.THREAD_PRIORITY_BACKGROUND);
        this.service = service;
    }
}
