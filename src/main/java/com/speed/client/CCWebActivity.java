/*
 * Secondary screen that opens its url extra in a JavaScript web view, using PageChromeClient mode
 * 2.
 */
package com.speed.client;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.web.PageChromeClient;

/**
 * Shows the URL it is started with; the page closing its window finishes it.
 */
public class CCWebActivity extends Activity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new PageChromeClient(2, this));
        setContentView(webView);
        // The starter must put a url extra; nothing here checks that it exists.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
