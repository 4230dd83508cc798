/*
 * Login screen that loads its url extra in a JavaScript web view. Its PageWebViewClient runs in
 * mode 2, where the main screen uses mode 1.
 */
package com.speed.client.third_login;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.web.PageWebViewClient;

/**
 * Shows the Telegram login URL it is started with; PageWebViewClient mode 2 finishes it with the
 * login result.
 */
public class TgLoginActivity extends Activity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageWebViewClient(2, this));
        setContentView(webView);
        // The starter must supply the url extra; unlike the main screen, DOM storage is not
        // enabled here.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
