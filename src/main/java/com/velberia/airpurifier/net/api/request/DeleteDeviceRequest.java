/*
 * Cloud call device/delete for one device, using the caller's user id and token; the answer goes
 * out as message 10008 through CloudRequest.run.
 */
package com.velberia.airpurifier.net.api.request;

import com.galbemex.settings.DeviceSettings;

/**
 * Removes a device from the account (message 10008, "ret" 0 when done).
 */
public final class DeleteDeviceRequest extends CloudRequest {
    private final String userId;
    private final String mac;
    private final String token;

    public DeleteDeviceRequest(String userId, String mac, String token) {
        super(10008);
        this.userId = userId;
        this.mac = mac;
        this.token = token;
    }

    @Override
    protected String url() {
        // The device's mac is what the cloud receives as "did".
        return DeviceSettings.cloudUrl("device/delete", "uid", userId, "token", token, "did", mac);
    }
}
