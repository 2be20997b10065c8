/*
 * Both callbacks that carry messages go through forward(), so online and offline messages are
 * treated the same way. With no Handler the callback drops everything. Status reports touch device
 * objects only on the Handler's thread.
 */
package com.galbemex.gopush;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galbemex.device.AirDevice;
import com.galbemex.device.AirDeviceImpl;
import com.galbemex.device.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A push listener. Built with a Handler, it hands a purifier's status report,
 * {"ret":0,"data":{"did","status"}}, to the listed purifier it names on that Handler's thread, and
 * each other message's payload to that Handler as a Bundle {funcType: FUNC_PUSH, response: payload};
 * subclasses override what they need.
 */
public class GoPushCallback implements PushMessageListener {
    /**
     * The funcType value in the Bundle that push handlers listen for.
     */
    public static final int FUNC_PUSH = 9;
    private final Handler handler;

    public GoPushCallback() {
        this(null);
    }

    public GoPushCallback(Handler handler) {
        this.handler = handler;
    }

    private void forward(PushMessage message) {
        // Built with no Handler, the callback ignores every message.
        if (handler == null) {
            return;
        }
        // ret is not checked here. A data object with both did and status counts as a report
        // whatever the top-level code says.
        final JSONObject report = statusReport(message.message);
        if (report != null) {
            // The device is looked up only when the Runnable runs, so a device added meanwhile is
            // still found.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AirDevice device = DeviceManager.findDevice(report.optString("did"));
                    // No device with that did, or one of another class, drops the report silently.
                    if (device instanceof AirDeviceImpl) {
                        ((AirDeviceImpl) device).updateFromString(report.optString("status"));
                    }
                }
            });
        } else {
            Bundle data = new Bundle();
            data.putInt("funcType", FUNC_PUSH);
            data.putString("response", message.message);
            Message msg = handler.obtainMessage();
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /** The data of a status report, or null for any other message. */
    private static JSONObject statusReport(String message) {
        try {
            JSONObject data = new JSONObject(message).optJSONObject("data");
            // Text that is not JSON, or that lacks data.did or data.status, falls back to the
            // Bundle path. For example, {"data":{"did":"a"}} is forwarded raw.
            return data != null && data.has("did") && data.has("status") ? data : null;
        } catch (JSONException notJson) {
            return null;
        }
    }

    /**
     * The empty lifecycle hooks are for subclasses to override.
     */
    @Override
    public void onOpen() {
    }

    @Override
    public void onOnlineMessage(PushMessage message) {
        forward(message);
    }

    @Override
    public void onOfflineMessages(ArrayList<PushMessage> messages) {
        for (PushMessage message : messages) {
            forward(message);
        }
    }

    @Override
    public void onError(Throwable error, String message) {
    }

    @Override
    public void onClose() {
    }
}
