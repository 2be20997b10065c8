/*
 * Fetches the remote configuration on a new thread and hands its "data" object to the caller's
 * callback, always through a main-thread Handler. Only an answer with "ret" 0 is cached in the
 * static field, so later loads answer from memory without a request; a failed, unreadable or
 * non-zero answer delivers an empty object and the next load tries again. openBuyPage builds on
 * load to open the filter shop in ActivityWebView.
 */
package com.velberia.airpurifier.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cm.base.log.Logger;
import com.galbemex.settings.DeviceSettings;
import com.velberia.airpurifier.activity.ActivityWebView;
import com.xxx.framework.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The app's remote configuration (GET app/config, {"ret":0,"data":{...}}), e.g. where filters are
 * sold: "buy_url" and "buy_title". It is fetched once and kept.
 */
public final class AppConfigLoader {
    public interface Callback {
        /** config: the "data" object; empty when the cloud did not answer. */
        void onConfigLoaded(JSONObject config);
    }

    /**
     * Null until the first successful fetch; set on the worker thread and read by later load
     * calls.
     */
    private static JSONObject config;

    /** Calls back on the main thread. */
    public static void load(Context context, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (config != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConfigLoaded(config);
                }
            });
            return;
        }
        // Loads made before the first answer arrives each start their own thread and request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject loaded = new JSONObject();
                try {
                    JSONObject answer = new JSONObject(HttpUtil.get(DeviceSettings.cloudUrl("app/config")));
                    // Example: {"ret":1} or a missing "ret" (read as -1) leaves loaded empty and
                    // config null; a ret of 0 without "data" throws JSONException and also ends
                    // with the empty object.
                    if (answer.optInt("ret", -1) == 0) {
                        loaded = answer.getJSONObject("data");
                        config = loaded;
                    }
                } catch (IOException | JSONException e) {
                    Logger.info("AppConfigLoader", "no config: %s", e);
                }
                final JSONObject result = loaded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConfigLoaded(result);
                    }
                });
            }
        }, "AppConfigLoader").start();
    }

    /** Opens the page where filters are sold, once the configuration names it. */
    public static void openBuyPage(final Activity activity) {
        load(activity, new Callback() {
            @Override
            public void onConfigLoaded(JSONObject loaded) {
                String url = loaded.optString("buy_url", null);
                // isFinishing keeps a page from opening over an activity that closed while the
                // config loaded; a config without "buy_url" opens nothing.
                if (url != null && !activity.isFinishing()) {
                    activity.startActivity(new Intent(activity, ActivityWebView.class)
                            .putExtra("URL_INTENT_NAME", url)
                            .putExtra("URL_INTENT_TITLE", loaded.optString("buy_title")));
                }
            }
        });
    }
}
