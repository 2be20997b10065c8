/*
 * Handles a batch of offline messages by delivering only the one with the largest mid, with the
 * flag false, then clears the service's receivedMids collection.
 */
package com.velberia.airpurifier.service.push;

import com.galbemex.gopush.PushMessage;

final class SelectLatestMessageTask implements Runnable {
    final MessageBatchTask batch;

    SelectLatestMessageTask(MessageBatchTask batch) {
        super();
        this.batch = batch;
    }

    @Override
    public final void run() {
        if(this.batch.messages.size() > 0) {
            PushMessage latest = ((PushMessage) this.batch.messages.get(0));
            int index;
            // Ties keep the earlier message; for mids 5, 9, 7 the message with mid 9 is delivered.
            for(index = 0; index < this.batch.messages.size(); ++index) {
                if(((PushMessage) this.batch.messages.get(index)).mid > latest.mid) {
                    latest = ((PushMessage) this.batch.messages.get(index));
                }
            }

            this.batch.listener.pushService.handlePushMessage(latest, (false));
        }

        // Runs even when the batch is empty.
        this.batch.listener.pushService.receivedMids.clear();
    }
}
