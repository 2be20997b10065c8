/*
 * Receives GoPush client events and turns them into work on the PushService main handler. Online
 * messages and offline batches are posted as OnlineMessageTask and MessageBatchTask only while the
 * service is not destroyed. Every close posts a ReconnectTask, which limits retries through the
 * shared reconnectCount that onOpen resets. Errors are only logged.
 */
package com.velberia.airpurifier.service.push;

import com.cm.base.log.Logger;
import com.galbemex.gopush.GoPushCallback;
import com.galbemex.gopush.PushMessage;

import java.util.ArrayList;

final class GoPushListener extends GoPushCallback {
    final PushService pushService;

    GoPushListener(PushService service) {
        super();
        this.pushService = service;
    }

    @Override
    public final void onOpen() {
        Logger.info("PushService", "--------------- onOpen " + this.pushService.client.url);
        // A connection that opened makes the next closes reconnect again.
        this.pushService.reconnectCount = 0;
    }

    @Override
    public final void onOnlineMessage(PushMessage message) {
        Logger.debug("PushService", "--------------- OnlineMessage : \n" + message);
        if(!this.pushService.destroyed) {
            this.pushService.mainHandler.post(new OnlineMessageTask(this,message));
        }
    }

    @Override
    public final void onOfflineMessages(ArrayList messages) {
        if(!this.pushService.destroyed) {
            this.pushService.mainHandler.post(new MessageBatchTask(this,messages));
        }
    }

    @Override
    public final void onError(Throwable error, String message) {
        Logger.error("PushService", " GoPushCli onError :" + error);
        error.printStackTrace();
    }

    @Override
    public final void onClose() {
        Logger.info("PushService", " GoPushCli onClose num: " + this.pushService.reconnectCount);
        // Posted even after the service is destroyed; ReconnectTask itself checks destroyed and
        // the retry limit before reconnecting.
        this.pushService.mainHandler.post(new ReconnectTask(this));
    }
}
