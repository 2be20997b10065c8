/*
 * Shows a web page in a WebView with JavaScript enabled. It loads the URL_INTENT_NAME extra, and
 * uses URL_INTENT_TITLE as the bar title when that is non-empty. Page events go to WebPageClient,
 * and AppConfigLoader.load is started with a WebConfigCallback. The hardware back key steps back
 * through page history before leaving, while the return area closes the screen at once.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.util.AppConfigLoader;

public class ActivityWebView extends AirpurifierBaseActivity implements View.OnClickListener {
    static final String TAG = ActivityWebView.class.getSimpleName();

    WebView webView;
    ProgressBar progressBar;
    private TextView titleText;

    boolean pageLoaded = false;
    boolean dialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);

        findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.textViewNavigationTitle);
        String title = getIntent().getStringExtra("URL_INTENT_TITLE");
        // An empty or missing title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebPageClient(this));

        Intent intent = getIntent();
        if (intent != null) {
            String URL = intent.getStringExtra("URL_INTENT_NAME");
            // Without a URL extra, this method loads no page.
            if (URL != null) {
                webView.loadUrl(URL);
            }
        }

        AppConfigLoader.load(this, new WebConfigCallback(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity stays open while page history remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FrameLayoutReturn:
                finish();
                break;
            default:
                break;
        }
    }

}
