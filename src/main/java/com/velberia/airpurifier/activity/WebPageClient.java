/*
 * WebViewClient that shows and hides the web screen's progress bar around each page load and sets
 * the pageLoaded flag that WebConfigCallback reads.
 */
package com.velberia.airpurifier.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the progress bar while a page loads, and notes once one has loaded. */
final class WebPageClient extends WebViewClient {
    final ActivityWebView activity;

    WebPageClient(ActivityWebView activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        // Set on the first finished page and never cleared here, so from then on a late config
        // does not load the shop page.
        activity.pageLoaded = true;
    }
}
