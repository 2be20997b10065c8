/*
 * Cloud call timer/add for a new timer; CloudRequest.run sends the answer on the bus as message
 * 10024.
 */
package com.velberia.airpurifier.net.api.request;

import android.content.Context;

import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.model.account.AccountInfo;

/** Adds a timer to a device (message 10024). */
public final class AddAutoSwitchRequest extends CloudRequest {
    private final String did;
    private final String status;
    private final String hour;
    private final String weekdays;

    public AddAutoSwitchRequest(Context context, String did, String status, String hour, String weekdays) {
        super(10024);
        this.did = did;
        this.status = status;
        this.hour = hour;
        this.weekdays = weekdays;
    }

    @Override
    protected String url() {
        // User id and token are read when the request runs, not when it is built. Example: status
        // "1", hour "7" and weekdays "1,2,3,4,5" switch the device on at 7:00 Monday to Friday.
        return DeviceSettings.cloudUrl("timer/add", "uid", AccountInfo.getUserId(), "token", AccountInfo.getToken(),
                "did", did, "status", status, "hour", hour, "weekday", weekdays);
    }
}
