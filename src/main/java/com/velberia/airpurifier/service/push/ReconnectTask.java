package com.velberia.airpurifier.service.push;

final class ReconnectTask implements Runnable {
    final GoPushListener listener;

    ReconnectTask(GoPushListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Allows at most three reconnect attempts. The counter is raised after scheduleConnect is
        // called.
        if((!this.listener.pushService.destroyed) && this.listener.pushService.reconnectCount < 3) {
            this.listener.pushService.scheduleConnect(this.listener.pushService.uid);
            ++this.listener.pushService.reconnectCount;
        }
    }
}
