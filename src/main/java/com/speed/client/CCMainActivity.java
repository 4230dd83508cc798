/*
 * Main screen: builds a JavaScript web view with page and chrome clients, an Adjust bridge and a
 * full-screen percentage text on top, then starts config loading and shows a domain. It shows the
 * domain saved by the last launch at once, or else polls every 200 ms on the main thread until the
 * detector has put a working domain in AppInfo.cacheList. It also completes flows that other
 * screens start: web page permission prompts, file choosing and third-party login results.
 * Downloads are handed to the system.
 */
package com.speed.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppPrefs;
import app.common.LocaleStrings;
import app.network.ConfigDataRequest;
import app.state.LoadState;
import app.tasks.UiTask;
import app.web.AppInfo;
import app.web.ConfigUrls;
import app.web.LoginRunnable;
import app.web.PageChromeClient;
import app.web.PageErrorTask;
import app.web.PageWebViewClient;
import app.web.PointerDomainLogs;
import app.web.TemporaryOpenListener;

import com.adjust.sdk.webbridge.AdjustBridge;

/**
 * The main screen: the site's page in a web view, with the loading text over it until the page
 * has loaded.
 */
public class CCMainActivity extends Activity implements DownloadListener {

    public WebView webView;
    public RelativeLayout webContainer;
    public TextView progressView;
    /**
     * Pending web page permission, answered in onRequestPermissionsResult when request code 1002
     * returns.
     */
    public PermissionRequest permissionRequest;
    /**
     * File chooser callback, answered once and cleared when request code 888 returns.
     */
    public ValueCallback filePathCallback;
    /**
     * One PageErrorTask per activity, bound to this activity's web view.
     */
    public final PageErrorTask errorTask = new PageErrorTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webContainer = new RelativeLayout(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Mode 1 of both clients serves this screen; the other web screens pass 2.
        webView.setWebViewClient(new PageWebViewClient(1, this));
        webView.setWebChromeClient(new PageChromeClient(1, this));
        webView.setDownloadListener(this);
        // Registers the Adjust SDK's JavaScript bridge on this web view.
        AdjustBridge.registerAndGetInstance(getApplication(), webView);
        // -1 is MATCH_PARENT for width and height.
        webContainer.addView(webView, new RelativeLayout.LayoutParams(-1, -1));

        progressView = new TextView(this);
        progressView.setGravity(Gravity.CENTER);
        progressView.setText("0%");
        progressView.setOnLongClickListener(new TemporaryOpenListener());
        // Added after the web view, so the text covers the page until onPageLoaded hides it.
        webContainer.addView(progressView, new RelativeLayout.LayoutParams(-1, -1));
        setContentView(webContainer);

        LocaleStrings strings = LocaleStrings.getInstance();
        strings.activity = this;
        strings.progressView = progressView;
        // The tracker's listener is the string holder, which now has the activity and view to
        // update.
        LoadState.tracker.listener = strings;

        // The URL list must be filled before the config request, which takes its URLs from it in
        // rotation.
        ConfigUrls.fill();
        PointerDomainLogs.addLog();
        new ConfigDataRequest().sendRequest();

        // loadDomain saves the domain with a trailing #@#, so removing every #@# gives the bare
        // domain, e.g. d#@# becomes d.
        String cached = AppPrefs.get().getString("web_domain_2", "").replace("#@#", "");
        if (!TextUtils.isEmpty(cached)) {
            loadDomain(cached);
        } else {
            // Posted rather than run now, so the first check happens after onCreate returns.
            CCAppClient.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Waits for the first domain that the detector finds working.
                    String domain = null;
                    synchronized (AppInfo.cacheList) {
                        if (!AppInfo.cacheList.isEmpty()) {
                            domain = (String) AppInfo.cacheList.get(0);
                        }
                    }
                    if (domain == null) {
                        // Reposts this same Runnable every 200 ms, with no limit, until a domain
                        // appears.
                        CCAppClient.mainHandler.postDelayed(this, 200);
                    } else {
                        loadDomain(domain);
                    }
                }
            });
        }
    }

    /**
     * Shows the domain and keeps it for the next launch.
     */
    public void loadDomain(String domain) {
        webView.loadUrl(domain);
        // The #@# suffix is stripped again by onCreate on the next launch.
        AppPrefs.putString("web_domain_2", domain + "#@#");
    }

    /**
     * Hides the loading text so the page underneath shows; it must be called on the main thread.
     */
    public static void onPageLoaded(CCMainActivity activity) {
        activity.progressView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the prompt was cancelled, and that case denies.
        if (requestCode == 1002 && permissionRequest != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result decides; the grant goes through UiTask mode 22.
                runOnUiThread(new UiTask(22, permissionRequest));
            } else {
                permissionRequest.deny();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888 && filePathCallback != null) {
            // A cancel, or no data, gives null, which tells the page that no file was chosen.
            Uri chosen = resultCode == RESULT_OK && data != null ? data.getData() : null;
            filePathCallback.onReceiveValue(chosen == null ? null : new Uri[]{chosen});
            // Cleared so a later result cannot answer the same callback twice.
            filePathCallback = null;
        } else if (requestCode == 10003 && resultCode == RESULT_OK && data != null) {
            String token = data.getStringExtra("access_token");
            if (!TextUtils.isEmpty(token)) {
                runOnUiThread(new LoginRunnable(this, token, 0));
            }
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The URL goes to whichever app can view it; startActivity throws
        // ActivityNotFoundException if none can.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
