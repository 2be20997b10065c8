/*
 * Cloud call timer/delete, keyed by timer id and device; the answer goes out as message 10025.
 */
package com.velberia.airpurifier.net.api.request;

import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.model.account.AccountInfo;

/** Removes one of a device's timers (message 10025). */
public final class DeleteAutoSwitchRequest extends CloudRequest {
    private final int id;
    private final String did;

    public DeleteAutoSwitchRequest(int id, String did) {
        super(10025);
        this.id = id;
        this.did = did;
    }

    @Override
    protected String url() {
        // The int id is sent as its decimal text; user id and token are read at run time.
        return DeviceSettings.cloudUrl("timer/delete", "uid", AccountInfo.getUserId(), "token", AccountInfo.getToken(),
                "id", String.valueOf(id), "did", did);
    }
}
