/*
 * Runnable posted to the push thread that closes the client captured when it was built, not
 * whichever client the model holds when it runs.
 */
package com.galbemex.device;

import com.galbemex.gopush.GoPushClient;

final class GoPushCloseTask implements Runnable {

    final CloudDeviceModel model;
    final GoPushClient client;

    GoPushCloseTask(CloudDeviceModel model, GoPushClient client) {
        this.model = model;
        this.client = client;

    }

    @Override
    public final void run() {
        if (client != null) {
            client.close();
        }
    }
}
