/*
 * Runnable that connects whatever client the model holds when it runs, and does nothing if that is
 * null.
 */
package com.galbemex.device;

final class GoPushConnectTask implements Runnable {
    final CloudDeviceModel model;

    GoPushConnectTask(CloudDeviceModel model) {
        this.model = model;
    }

    @Override
    public final void run() {
        if (model.goPushClient != null) {
            model.goPushClient.connect();
        }
    }
};
