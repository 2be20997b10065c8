/*
 * Forwards one message pushed while connected to the push service's message handler, wrapped in a
 * DeliverMessageTask that receives this task and so its listener and message.
 */
package com.velberia.airpurifier.service.push;

import com.galbemex.gopush.PushMessage;

/**
 * Hands a message pushed while connected to the service's message thread.
 */
final class OnlineMessageTask implements Runnable {
    final GoPushListener listener;
    final PushMessage message;

    OnlineMessageTask(GoPushListener listener, PushMessage message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {
        PushService service = listener.pushService;
        // A destroyed service or a missing message handler drops the message here.
        if (!service.destroyed && service.msgHandler != null) {
            service.msgHandler.post(new DeliverMessageTask(this));
        }
    }
}
