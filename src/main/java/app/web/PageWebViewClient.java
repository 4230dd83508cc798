/*
 * WebViewClient variants chosen by mode: mode 1 drives the main activity's WebView, mode 0 serves
 * pop-up windows whose owner is a PageChromeClient, and other modes serve TgLoginActivity. For the
 * main page it injects package, version, device and push-ID objects into the page, reports each
 * load event to the shared LoadState tracker, schedules the activity's error task on load errors
 * and cancels loads with SSL errors. In modes 0 and 1, links that are not HTTP or HTTPS are handed
 * to other apps through a browsable VIEW intent. The other modes watch each URL for a tgAuthResult
 * marker and return its value to the caller of TgLoginActivity.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.AppLog;
import app.common.DeviceInfo;
import app.common.PageEvent;
import app.state.LoadState;

import com.engagelab.privates.core.api.MTCorePrivatesApi;
import com.speed.client.CCAppClient;
import com.speed.client.CCMainActivity;
import com.speed.client.third_login.TgLoginActivity;

import kotlin.text.StringsKt;

public final class PageWebViewClient extends WebViewClient {
    public final int mode;
    public final Object owner;

    public PageWebViewClient(int mode, Object obj) {
        this.mode = mode;
        this.owner = obj;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        switch (mode) {
            case 1:
                super.onPageFinished(webView, str);
                String device = DeviceInfo.getDevice();
                String version = DeviceInfo.getVersion();
                // Sets window.WgPackage again at finish, with the same package name, version and
                // device fields as onPageStarted.
                StringBuilder p = new StringBuilder("javascript:window.WgPackage = {name:'");
                CCMainActivity owner = (CCMainActivity) this.owner;
                p.append(owner.getPackageName());
                p.append("', version:'");
                p.append(version);
                p.append("', device:'");
                String script = p.append(device).append("'}").toString();
                owner.webView.evaluateJavascript(script, new JsCallback(0));
                WebView webView2 = owner.webView;
                StringBuilder p2 = new StringBuilder("javascript:window.SpeedPackaeInit = {pushId:'");
                // The push registration ID is fetched from the EngageLab core API only while the
                // static cache is empty.
                if (TextUtils.isEmpty(DeviceInfo.pushId)) {
                    DeviceInfo.pushId = MTCorePrivatesApi.getRegistrationId(CCAppClient.context);
                }
                p2.append(DeviceInfo.pushId);
                // isSpeedPackae and osType are fixed values the page receives next to the push ID
                // and version.
                p2.append("',isSpeedPackae:true, osType:2,pkgVersion:'");
                p2.append(version);
                p2.append("'}");
                webView2.evaluateJavascript(p2.toString(), new JsCallback(1));
                AppLog.d("MainActivity", "webview加载结束 onPageFinished");
                // The activity's page-loaded notice and the PAGE_FINISH report come only after
                // both scripts have been queued.
                CCMainActivity.onPageLoaded(owner);
                LoadState.tracker.report(PageEvent.PAGE_FINISH);
                return;
            default:
                super.onPageFinished(webView, str);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (mode) {
            case 1:
                super.onPageStarted(webView, str, bitmap);
                String device = DeviceInfo.getDevice();
                CCMainActivity owner = (CCMainActivity) this.owner;
                // Gives the page window.WgPackage as soon as loading starts; the script result
                // goes to JsCallback mode 2.
                owner.webView.evaluateJavascript("javascript:window.WgPackage = {name:'" + owner.getPackageName() + "', version:'" + DeviceInfo.getVersion() + "', device:'" + device + "'}", new JsCallback(2));
                LoadState.tracker.report(PageEvent.PAGE_START);
                AppLog.d("MainActivity", "webview开始加载 onPageStarted");
                return;
            default:
                super.onPageStarted(webView, str, bitmap);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                AppLog.d("launcheTime", "onReceivedError: " + failingUrl);
                CCMainActivity owner = (CCMainActivity) this.owner;
                // On API 29 and up, Handler.hasCallbacks lets an already-queued error task stand;
                // below 29 that method does not exist, so any pending copy is removed before
                // reposting. Either way at most one copy stays queued.
                if (Build.VERSION.SDK_INT >= 29) {
                    Handler handler = CCAppClient.mainHandler;
                    PageErrorTask errorTask = owner.errorTask;
                    if (!handler.hasCallbacks(errorTask)) {
                        // A zero delay runs the task on a later turn of the main loop, not inside
                        // this callback.
                        handler.postDelayed(errorTask, 0);
                    }
                } else {
                    Handler handler2 = CCAppClient.mainHandler;
                    PageErrorTask errorTask2 = owner.errorTask;
                    handler2.removeCallbacks(errorTask2);
                    handler2.postDelayed(errorTask2, 0);
                }
                LoadState.tracker.report(PageEvent.PAGE_ERROR);
                return;
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (mode) {
            case 1:
                LoadState.tracker.report(PageEvent.PAGE_SSL_ERROR);
                // The load is cancelled rather than continued, so a page with a certificate error
                // is not shown; only PAGE_SSL_ERROR is reported and the error task is not
                // scheduled.
                sslErrorHandler.cancel();
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (mode) {
            case 0:
                try {
                    String uri = webResourceRequest.getUrl().toString();
                    AppLog.d("MainActivity", "" + uri);
                    // HTTP and HTTPS stay in the WebView: super returns false, so the WebView
                    // loads them itself.
                    if (uri.startsWith("http://") || uri.startsWith("https://")) {
                        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                    }
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector keeps the intent implicit, so only apps that
                    // accept a browsable VIEW of this URI can receive it.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    ((CCMainActivity) ((PageChromeClient) owner).owner).startActivity(intent);
                    return true;
                } catch (Exception unused) {
                    // If no app handles the URI, startActivity throws and the URL falls back to
                    // the WebView's default handling.
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }
            case 1:
                try {
                    String uri2 = webResourceRequest.getUrl().toString();
                    AppLog.d("MainActivity", "" + uri2);
                    if (uri2.startsWith("http://") || uri2.startsWith("https://")) {
                        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                    }
                    Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(uri2));
                    intent2.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent2.setComponent(null);
                    intent2.setSelector(null);
                    ((CCMainActivity) owner).startActivity(intent2);
                    // A tapped link leaves the page where it is; only a page that forwarded
                    // itself to the app is stepped back from.
                    if (!webResourceRequest.hasGesture()) {
                        ((CCMainActivity) owner).webView.goBack();
                    }
                    return true;
                } catch (Exception unused2) {
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }
            default:
                // A null request becomes the string "null", which never contains the marker.
                String valueOf = String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null);
                // Only a URL with exactly one marker is accepted, since split then gives two
                // parts: "page#tgAuthResult=abc" yields ["page#", "abc"], and "abc" is returned as
                // the data extra.
                if (StringsKt.contains(valueOf, "tgAuthResult=", false) && StringsKt.split(valueOf, new String[]{"tgAuthResult="}, false, 0).size() == 2) {
                    String str = StringsKt.split(valueOf, new String[]{"tgAuthResult="}, false, 0).get(1);
                    TgLoginActivity activity = (TgLoginActivity) owner;
                    Intent intent3 = new Intent();
                    intent3.putExtra("data", str);
                    activity.setResult(-1, intent3);
                    activity.finish();
                }
                // The URL still goes to super after the activity finishes, so the WebView handles
                // it as usual.
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }
}
