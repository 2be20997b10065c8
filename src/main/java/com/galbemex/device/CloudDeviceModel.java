/*
 * Shared observable hub, built once by CloudDeviceModelHolder: it owns a push client driven on its
 * own handler thread, and a main-thread handler that ModelHandler turns into observer broadcasts
 * of each message's Bundle. The push callback and request tasks are given that main handler.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.galbemex.network.request.RequestTask;
import com.cm.base.log.Logger;
import com.galbemex.gopush.GoPushCallback;
import com.galbemex.gopush.GoPushClient;
import com.galbemex.settings.DeviceSettings;

import java.util.Observable;

public final class CloudDeviceModel extends Observable {
    private final String tag = "CloudDeviceModel";
    GoPushClient goPushClient = null;
    public Handler mainHandler;
    public Handler goPushHandler;
    private GoPushCallback goPushCallback;

    /** Only CloudDeviceModelHolder builds the model. */
    CloudDeviceModel() {
        mainHandler = new ModelHandler(this, Looper.getMainLooper());
        // The push thread is started here and never quit by the model, so it lives as long as the
        // model.
        HandlerThread goPushThread = new HandlerThread("GoPushThread", 5);
        goPushThread.start();
        goPushHandler = new Handler(goPushThread.getLooper());
        goPushCallback = new GoPushCallback(mainHandler);
    }

    public static CloudDeviceModel getInstance() {
        return CloudDeviceModelHolder.INSTANCE;
    }

    // Redeclared so that ModelHandler in this package may mark the model as changed.
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    protected synchronized void clearChanged() {
        super.clearChanged();
    }

    public final void connectGoPush(String key) {
        // The close task keeps its own reference to the old client, so replacing the field below
        // does not redirect it. Both tasks go to the same single thread, so the old client closes
        // before the new one connects. The 100 ms sleep blocks the caller, and an interruption
        // only ends it early.
        closeGoPush();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i(tag, "Setup GoPush");
        goPushClient = new GoPushClient(DeviceSettings.pushHost(), DeviceSettings.pushPort(), key, 30, 0L, 0L, goPushCallback, false);
        // The connect task reads the field when it runs, so it connects whichever client is
        // current then.
        goPushHandler.post(new GoPushConnectTask(this));
    }

    /**
     * Having no client yet counts as disconnected.
     */
    public final boolean isDisconnected() {
        return goPushClient != null ? goPushClient.disconnected : true;
    }

    public final void closeGoPush() {
        Logger.debug(getClass(), "Close GoPush");
        GoPushClient client = goPushClient;
        if (client != null) {
            goPushHandler.post(new GoPushCloseTask(this, client));
        }
    }

    /**
     * Each request runs on a new thread of its own and is given mainHandler.
     */
    public final void sendRequestAsync(String userId, String token, String did, String productId, String payload) {
        new Thread(new RequestTask(mainHandler, userId, token, did, productId, payload)).start();
    }
}
