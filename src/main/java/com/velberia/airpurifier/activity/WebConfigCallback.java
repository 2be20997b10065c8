/*
 * Config loader callback for the web screen, read together with the flag WebPageClient sets.
 */
package com.velberia.airpurifier.activity;

import com.velberia.airpurifier.util.AppConfigLoader;

import org.json.JSONObject;

/** Opened without a page, the web screen shows the configured filter shop instead. */
final class WebConfigCallback implements AppConfigLoader.Callback {
    final ActivityWebView activity;

    WebConfigCallback(ActivityWebView activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigLoaded(JSONObject config) {
        // optString with a null fallback gives null when buy_url is absent.
        String url = config.optString("buy_url", null);
        // Loads only when no page has finished yet and there was no URL_INTENT_NAME extra, so a
        // late config never replaces a page.
        if (!activity.pageLoaded && activity.getIntent().getStringExtra("URL_INTENT_NAME") == null && url != null) {
            activity.webView.loadUrl(url);
        }
    }
}
