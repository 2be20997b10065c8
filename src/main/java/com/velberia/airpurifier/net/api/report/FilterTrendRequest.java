/*
 * Cloud request for the seven-day trend. url builds the device/report7 call from the given user
 * id, token and device mac, which is sent as "did". read turns the answer's "data" array into the
 * "list" of Bundles that CloudRequest.run puts on the bus as message 10007.
 */
package com.velberia.airpurifier.net.api.report;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.net.api.request.CloudRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A device's report of the last seven days (message 10007). The reply's "list" holds one Bundle
 * per day: "date" (yyyy-MM-dd), "pm25" (the day's mean indoor PM2.5) and "filter_mg" (dust the
 * filter took in that day).
 */
public final class FilterTrendRequest extends CloudRequest {
    private final String userId;
    private final String mac;
    private final String token;

    public FilterTrendRequest(Context context, String userId, String mac, String token) {
        super(10007);
        this.userId = userId;
        this.mac = mac;
        this.token = token;
    }

    @Override
    protected String url() {
        return DeviceSettings.cloudUrl("device/report7", "uid", userId, "token", token, "did", mac);
    }

    @Override
    protected void read(JSONObject answer, Bundle reply) throws JSONException {
        JSONArray days = answer.getJSONArray("data");
        ArrayList<Parcelable> list = new ArrayList<Parcelable>();
        for (int i = 0; i < days.length(); i++) {
            // Each day needs all three keys; a missing one throws JSONException, which
            // CloudRequest.run catches, and the reply then has no "list".
            JSONObject day = days.getJSONObject(i);
            Bundle item = new Bundle();
            item.putString("date", day.getString("date"));
            // Example: a day {date, pm25 35, filter_mg 12} becomes a Bundle with pm25 35 and
            // filter_mg 12; an empty array gives an empty list.
            item.putInt("pm25", day.getInt("pm25"));
            item.putInt("filter_mg", day.getInt("filter_mg"));
            list.add(item);
        }
        reply.putParcelableArrayList("list", list);
    }
}
