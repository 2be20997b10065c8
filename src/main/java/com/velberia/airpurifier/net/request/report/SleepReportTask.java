package com.velberia.airpurifier.net.request.report;

import android.content.Context;

import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.xxx.framework.http.RequestCallback;
import com.xxx.framework.util.HttpUtil;

import org.json.JSONObject;

/**
 * Fetches the user's sleep report of tonight from the cloud: the data {out_pm25, filter_percent,
 * on_percent} goes to onSuccess as JSON text, anything else to onFailure. Blocks; run it on a
 * thread of its own.
 */
public final class SleepReportTask implements Runnable {
    private final String uid;
    private final RequestCallback callback;

    public SleepReportTask(Context context, String uid, RequestCallback callback) {
        this.uid = uid;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = new JSONObject(HttpUtil.get(DeviceSettings.cloudUrl("report/sleep", "uid", uid,
                    "token", AccountInfo.getToken())));
            if (answer.optInt("ret", -1) == 0) {
                callback.onSuccess(answer.getJSONObject("data").toString());
            } else {
                callback.onFailure(answer.toString());
            }
        } catch (Exception e) {
            callback.onFailure(e.toString());
        }
    }
}
