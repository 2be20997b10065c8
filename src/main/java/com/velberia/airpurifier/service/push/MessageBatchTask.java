/*
 * Forwards a batch of offline messages from wherever it runs to the push service's message
 * handler, wrapped in a SelectLatestMessageTask that receives this task and so its listener and
 * list.
 */
package com.velberia.airpurifier.service.push;

import java.util.ArrayList;

/**
 * Hands the messages kept while offline to the service's message thread.
 */
final class MessageBatchTask implements Runnable {
    final GoPushListener listener;
    final ArrayList messages;

    MessageBatchTask(GoPushListener listener, ArrayList messages) {
        this.listener = listener;
        this.messages = messages;
    }

    @Override
    public void run() {
        PushService service = listener.pushService;
        // If the service is destroyed or has no message handler yet, the batch is dropped rather
        // than queued.
        if (!service.destroyed && service.msgHandler != null) {
            service.msgHandler.post(new SelectLatestMessageTask(this));
        }
    }
}
