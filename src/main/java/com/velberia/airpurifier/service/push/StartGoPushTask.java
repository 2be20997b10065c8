/*
 * Starts the GoPush client for a URL when none is running: it first drops everything queued on
 * goPushHandler, then, only if the client is absent or stopped and a network is available,
 * connects and starts it. Without a network it only logs.
 */
package com.velberia.airpurifier.service.push;

import com.cm.base.log.Logger;
import com.cm.report.NetworkUtils;

final class StartGoPushTask implements Runnable {
    final PushService service;
    final String url;

    StartGoPushTask(PushService service, String url) {
        super();
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        this.service.goPushHandler.removeCallbacksAndMessages(null);
        Logger.info("PushService", " startGoPush run ");
        if(this.service.client == null || this.service.client.stopped) {
            if(!NetworkUtils.isNetworkAvailable(this.service)) {

                Logger.info("PushService", " 没有网络");
            }
            else {
                Logger.info("PushService", " mGoPushCli start: " + this.url);
                // connect must leave service.client set, since start is called on it next.
                this.service.connect(this.url);
                this.service.client.start();
            }
        }
    }
}
