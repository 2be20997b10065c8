/*
 * Fetches a device's timer list for message 10023. url pairs the given user id with the token
 * stored at run time, and read stores each timer as JSON text that AutoSwitchItem's JSON
 * constructor can parse back.
 */
package com.velberia.airpurifier.net.api.request;

import android.content.Context;
import android.os.Bundle;

import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.model.account.AccountInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's timers (message 10023): "data" holds one JSON object text per timer,
 * {id, did, status "1" on | "2" off, hour "0".."23", weekday "0,1,..."}.
 */
public final class GetAutoSwitchListRequest extends CloudRequest {
    private final String userId;
    private final String did;

    public GetAutoSwitchListRequest(Context context, String userId, String did) {
        super(10023);
        this.userId = userId;
        this.did = did;
    }

    @Override
    protected String url() {
        return DeviceSettings.cloudUrl("timer/list", "uid", userId, "token", AccountInfo.getToken(), "did", did);
    }

    @Override
    protected void read(JSONObject answer, Bundle reply) throws JSONException {
        JSONArray timers = answer.getJSONArray("data");
        String[] data = new String[timers.length()];
        // Keeps the cloud's order; an empty array gives an empty String[], and an element that is
        // not an object throws JSONException.
        for (int i = 0; i < data.length; i++) {
            data[i] = timers.getJSONObject(i).toString();
        }
        reply.putStringArray("data", data);
    }
}
