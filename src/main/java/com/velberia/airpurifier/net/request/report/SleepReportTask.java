/*
 * Blocking fetch of a night report. The short constructor asks for "sleep", and the other takes
 * any report name and puts it into the report/ path. run hands the answer's data, or the failure,
 * to the callback.
 */
package com.velberia.airpurifier.net.request.report;

import android.content.Context;

import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.model.account.AccountInfo;
import com.xxx.framework.http.RequestCallback;
import com.xxx.framework.util.HttpUtil;

import org.json.JSONObject;

/**
 * Fetches one of the user's night reports from the cloud: the sleep report of tonight, whose data
 * {out_pm25, filter_percent, on_percent} goes to onSuccess as JSON text, or last night's PM2.5
 * ranking ("rank"); anything else goes to onFailure. Blocks; run it on a thread of its own.
 */
public final class SleepReportTask implements Runnable {
    private final String report;
    private final String uid;
    private final RequestCallback callback;

    public SleepReportTask(Context context, String uid, RequestCallback callback) {
        this("sleep", uid, callback);
    }

    public SleepReportTask(String report, String uid, RequestCallback callback) {
        this.report = report;
        this.uid = uid;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // The uid comes from the caller and the token from AccountInfo at run time.
            JSONObject answer = new JSONObject(HttpUtil.get(DeviceSettings.cloudUrl("report/" + report, "uid", uid,
                    "token", AccountInfo.getToken())));
            if (answer.optInt("ret", -1) == 0) {
                // The callback runs on this task's thread, not the main thread; a missing "data"
                // object throws and ends in onFailure.
                callback.onSuccess(answer.getJSONObject("data").toString());
            } else {
                callback.onFailure(answer.toString());
            }
        } catch (Exception e) {
            callback.onFailure(e.toString());
        }
    }
}
