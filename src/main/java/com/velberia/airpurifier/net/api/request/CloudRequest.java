/*
 * Base for cloud calls run on a worker thread. A subclass supplies the URL and the message code,
 * and run fetches and parses the answer. It lets the subclass's read add fields only when "ret" is
 * 0, and it always dispatches exactly one ServiceMessage, failures included.
 */
package com.velberia.airpurifier.net.api.request;

import android.os.Bundle;

import com.cm.base.log.Logger;
import com.galbemex.app.AppManager;
import com.xxx.framework.message.MessageDispatcher;
import com.xxx.framework.message.ServiceMessage;
import com.xxx.framework.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * One call of the cloud API: a GET whose JSON answer {ret, data | msg} goes on the app's bus as one
 * ServiceMessage. The reply's data holds "ret" (-1 when the cloud did not answer), "response" (the
 * answer's text) and what read() adds for a successful answer.
 */
public abstract class CloudRequest implements Runnable {
    private final int replyCode;

    protected CloudRequest(int replyCode) {
        this.replyCode = replyCode;
    }

    protected abstract String url();

    /** Adds a successful answer's data to the reply. */
    protected void read(JSONObject answer, Bundle reply) throws JSONException {
    }

    @Override
    public final void run() {
        Bundle reply = new Bundle();
        // Stays -1 when the fetch or the parse fails, and optInt also gives -1 for an answer
        // without "ret".
        int ret = -1;
        try {
            JSONObject answer = new JSONObject(HttpUtil.get(url()));
            reply.putString("response", answer.toString());
            ret = answer.optInt("ret", -1);
            if (ret == 0) {
                read(answer, reply);
            }
        } catch (IOException | JSONException e) {
            // Network and JSON failures are logged and fall through, so the message below is still
            // sent.
            Logger.info(getClass().getSimpleName(), "no answer: %s", e);
        }
        reply.putInt("ret", ret);
        MessageDispatcher.dispatch(AppManager.getInstance().context,
                new ServiceMessage(replyCode, getClass().getSimpleName(), reply));
    }
}
