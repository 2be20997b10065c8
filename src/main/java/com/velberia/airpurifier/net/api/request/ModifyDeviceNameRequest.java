/*
 * Cloud rename run on a worker thread. run builds the device/rename URL and turns the JSON answer,
 * or the exception, into either a failure text or none. It then posts one callback with that
 * result to the main thread.
 */
package com.velberia.airpurifier.net.api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galbemex.settings.DeviceSettings;
import com.xxx.framework.http.RequestCallback;
import com.xxx.framework.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Renames a device in the cloud (GET device/rename); the callback hears the answer on the main
 * thread.
 */
public final class ModifyDeviceNameRequest implements Runnable {
    private final RequestCallback callback;
    private final String userId;
    private final String did;
    private final String token;
    private final String ownerId;
    private final String name;
    private final String productId;

    public ModifyDeviceNameRequest(RequestCallback callback, Context context, String userId, String did,
            String token, String ownerId, String name, String extra, String productId) {
        this.callback = callback;
        this.userId = userId;
        this.did = did;
        this.token = token;
        this.ownerId = ownerId;
        this.name = name;
        this.productId = productId;
    }

    @Override
    public void run() {
        String failure;
        String data = null;
        try {
            // A null ownerId is sent as an empty "owner" value.
            JSONObject answer = new JSONObject(HttpUtil.get(DeviceSettings.cloudUrl("device/rename", "uid", userId,
                    "token", token, "did", did, "owner", ownerId == null ? "" : ownerId, "pid", productId, "name", name)));
            // ret 0 means success. Otherwise the reason is msg's "error" when msg is an object,
            // which is empty when it has no error, and the whole answer text when it is not.
            // Example: {ret 3, msg {error "taken"}} fails with "taken".
            failure = answer.optInt("ret", -1) == 0 ? null : answer.optJSONObject("msg") == null
                    ? answer.toString() : answer.getJSONObject("msg").optString("error");
            // optString gives "" when data is absent, so after a parsed answer onSuccess receives
            // text rather than null.
            data = answer.optString("data");
        } catch (IOException | JSONException e) {
            failure = e.getMessage();
        }
        // Copied into final locals so the main-thread Runnable can capture them.
        final String reason = failure;
        final String response = data;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reason == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(reason);
                }
            }
        });
    }
}
