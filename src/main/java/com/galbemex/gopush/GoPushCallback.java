package com.galbemex.gopush;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * A push listener. Built with a Handler, it hands each message's payload to that Handler as a
 * Bundle {funcType: FUNC_PUSH, response: payload}; subclasses override what they need.
 */
public class GoPushCallback implements PushMessageListener {
    public static final int FUNC_PUSH = 9;
    private final Handler handler;

    public GoPushCallback() {
        this(null);
    }

    public GoPushCallback(Handler handler) {
        this.handler = handler;
    }

    private void forward(PushMessage message) {
        if (handler != null) {
            Bundle data = new Bundle();
            data.putInt("funcType", FUNC_PUSH);
            data.putString("response", message.message);
            Message msg = handler.obtainMessage();
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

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
