/*
 * Runnable for a worker thread: one blocking device-list request, then the result is posted to the
 * cloud model's main handler. Observers then handle it on that handler's thread, never on the
 * worker.
 */
package com.galbemex.cloud.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.cm.base.log.Logger;
import com.galbemex.device.CloudDeviceModel;
import com.galbemex.settings.DeviceSettings;
import com.xxx.framework.util.HttpUtil;

import java.io.IOException;

/**
 * Fetches the account's device list (GET device/list with uid and token) and hands it to the cloud
 * model's observers as {funcType: 3, response}; the response is null when the cloud did not answer.
 */
public final class CloudConnectTask implements Runnable {
    private final Context context;
    private final String userId;
    private final String token;

    public CloudConnectTask(Context context, String userId, String token) {
        this.context = context;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public void run() {
        // Stays null when the request throws IOException. Any other exception leaves run() before
        // anything is posted.
        String response = null;
        try {
            response = HttpUtil.get(DeviceSettings.cloudUrl("device/list", "uid", userId, "token", token));
        } catch (IOException e) {
            Logger.info("CloudConnectTask", "device list failed: %s", e);
        }
        Bundle data = new Bundle();
        data.putInt("funcType", 3);
        data.putString("response", response);
        Message message = new Message();
        message.setData(data);
        // A message is sent after every IOException or success, so the receiver must handle a null
        // "response".
        CloudDeviceModel.getInstance().mainHandler.sendMessage(message);
    }
}
