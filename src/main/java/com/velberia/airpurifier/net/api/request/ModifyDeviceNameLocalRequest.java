/*
 * Renames a device directly over the LAN. run looks the device up by did and sends "name=" plus
 * the new name when its link is local. It then reports through the callback on the main thread.
 */
package com.velberia.airpurifier.net.api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galbemex.device.AirDevice;
import com.galbemex.device.DeviceManager;
import com.xxx.framework.http.RequestCallback;

/**
 * Renames a device over its LAN link ("name=" message); the device answers with its new name.
 * The callback fails when the device has no open LAN link.
 */
public final class ModifyDeviceNameLocalRequest implements Runnable {
    private final RequestCallback callback;
    private final String did;
    private final String name;

    public ModifyDeviceNameLocalRequest(RequestCallback callback, Context context, String userId, String did,
            String token, String ownerId, String name, String extra, String productId) {
        this.callback = callback;
        this.did = did;
        this.name = name;
    }

    @Override
    public void run() {
        final AirDevice device = DeviceManager.findDevice(did);
        // A device that is not found and one reached only through the cloud both count as not
        // sent.
        final boolean sent = device != null && device.isLocalConnection();
        if (sent) {
            device.sendLocalMessage("name=" + name);
        }
        // The callback is posted to the main looper whatever thread run is on; success means only
        // that the message went out, not that the device took the name.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sent) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure("no LAN link to " + did);
                }
            }
        });
    }
}
