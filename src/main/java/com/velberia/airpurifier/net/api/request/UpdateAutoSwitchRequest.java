/*
 * Cloud call timer/update, which rewrites one timer's status, hour and weekdays; the answer goes
 * out as message 10027.
 */
package com.velberia.airpurifier.net.api.request;

import android.content.Context;

import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.model.account.AccountInfo;

/** Changes one of a device's timers (message 10027). */
public final class UpdateAutoSwitchRequest extends CloudRequest {
    private final int id;
    private final String did;
    private final String status;
    private final String hour;
    private final String weekdays;

    public UpdateAutoSwitchRequest(Context context, int id, String did, String status, String hour, String weekdays) {
        super(10027);
        this.id = id;
        this.did = did;
        this.status = status;
        this.hour = hour;
        this.weekdays = weekdays;
    }

    @Override
    protected String url() {
        // Takes the timer/add parameters plus the timer id as decimal text; user id and token are
        // read at run time. Example: id 12 with status "2" and hour "23" makes that timer switch
        // off at 23:00.
        return DeviceSettings.cloudUrl("timer/update", "uid", AccountInfo.getUserId(), "token", AccountInfo.getToken(),
                "id", String.valueOf(id), "did", did, "status", status, "hour", hour, "weekday", weekdays);
    }
}
