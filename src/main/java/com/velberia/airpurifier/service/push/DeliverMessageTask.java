/*
 * Delivers one online push message to PushService.handlePushMessage with the flag true, reaching
 * the service through the OnlineMessageTask that created this task.
 */
package com.velberia.airpurifier.service.push;

final class DeliverMessageTask implements Runnable {
    final OnlineMessageTask parent;

    DeliverMessageTask(OnlineMessageTask parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.listener.pushService.handlePushMessage(this.parent.message, true);
    }
}
