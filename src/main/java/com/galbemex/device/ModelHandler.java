/*
 * Main-thread handler that turns each message into one observer broadcast of its Bundle;
 * setChanged must come first, since Observable notifies observers only when the model is marked
 * changed.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ModelHandler extends Handler {
    final CloudDeviceModel model;

    ModelHandler(CloudDeviceModel model, Looper main) {
        super(main);
        this.model = model;
    }

    @Override
    public final void handleMessage(Message message) {
        model.setChanged();
        model.notifyObservers(message.getData());
        model.clearChanged();
    }
}
