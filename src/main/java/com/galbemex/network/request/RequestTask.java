package com.galbemex.network.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galbemex.app.AppManager;
import com.galbemex.settings.DeviceSettings;
import com.xxx.framework.message.MessageDispatcher;
import com.xxx.framework.message.ServiceMessage;
import com.xxx.framework.util.HttpUtil;

import java.io.IOException;

/**
 * Sends one command to a device through the cloud (GET device/command with uid, token, did, pid
 * and data, the command's hex). The answer goes to the handler as {funcType, response}: 7 when the
 * cloud answered, 8 with a null response when it did not. An answer is also put on the bus as
 * message 10017 {did, response}, where the screens read a refusal.
 */
public final class RequestTask implements Runnable {
    public static final int FUNC_ANSWERED = 7;
    public static final int FUNC_NO_ANSWER = 8;
    private final Handler handler;
    private final String userId;
    private final String token;
    private final String did;
    private final String productId;
    private final String payload;

    public RequestTask(Handler handler, String userId, String token, String did, String productId, String payload) {
        this.handler = handler;
        this.userId = userId;
        this.token = token;
        this.did = did;
        this.productId = productId;
        this.payload = payload;
    }

    @Override
    public void run() {
        String response;
        try {
            response = HttpUtil.get(DeviceSettings.cloudUrl("device/command", "uid", userId, "token", token,
                    "did", did, "pid", productId, "data", payload));
        } catch (IOException e) {
            response = null;
        }
        Bundle data = new Bundle();
        data.putInt("funcType", response == null ? FUNC_NO_ANSWER : FUNC_ANSWERED);
        data.putString("response", response);
        Message message = handler.obtainMessage();
        message.setData(data);
        handler.sendMessage(message);
        if (response != null) {
            Bundle reply = new Bundle();
            reply.putString("did", did);
            reply.putString("response", response);
            MessageDispatcher.dispatch(AppManager.getInstance().context, new ServiceMessage(10017, "RequestTask", reply));
        }
    }
}
