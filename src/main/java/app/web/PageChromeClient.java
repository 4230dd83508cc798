/*
 * WebChromeClient whose behaviour depends on mode and on what owner is. Mode 1 serves the main
 * activity's WebView, mode 0 serves pop-up windows that mode 1 creates, mode 2 serves a
 * CCWebActivity, and other modes keep the default behaviour. Each pop-up gets its own WebView
 * added to the activity's container and wired with mode-0 clients whose owner is the mode-1
 * client, so mode 0 reaches the activity through owner.owner when the window closes. Permission
 * requests and file choosing store the pending request or callback on the activity, which must
 * resolve it later in its result handlers.
 */
package app.web;

import android.content.Intent;
import android.os.Message;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.AppLog;
import app.common.LocaleStrings;
import app.progress.PageLoadTracker;
import app.state.LoadState;
import app.tasks.UiTask;
import app.ui.ProgressUpdater;

import com.adjust.sdk.webbridge.AdjustBridge;
import com.speed.client.CCMainActivity;
import com.speed.client.CCWebActivity;

import java.util.Arrays;

public final class PageChromeClient extends WebChromeClient {
    /**
     * Each override switches on this value, and owner must be of the type that branch casts it to.
     */
    public final int mode;
    public final Object owner;

    public PageChromeClient(int mode, Object obj) {
        this.mode = mode;
        this.owner = obj;
    }

    @Override // android.webkit.WebChromeClient
    public final void onCloseWindow(WebView webView) {
        switch (mode) {
            case 0:
                super.onCloseWindow(webView);
                try {
                    // Only a window still attached is removed from the main activity's container
                    // and destroyed; a detached one is left, and any cast or removal failure is
                    // swallowed.
                    if (webView.getParent() != null) {
                        ((CCMainActivity) ((PageChromeClient) owner).owner).webContainer.removeView(webView);
                        webView.destroy();
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 2:
                super.onCloseWindow(webView);
                Intent intent = new Intent();
                CCWebActivity webActivity = (CCWebActivity) owner;
                // -1 is Activity.RESULT_OK with an empty intent, so the caller sees success when
                // the page closes its own window.
                webActivity.setResult(-1, intent);
                webActivity.finish();
                return;
            default:
                super.onCloseWindow(webView);
                return;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        switch (mode) {
            case 1:
                final CCMainActivity activity = (CCMainActivity) this.owner;
                WebView webView2 = new WebView(activity);
                // The pop-up gets JavaScript and DOM storage like the main page, and the activity
                // as its download listener.
                webView2.getSettings().setJavaScriptEnabled(true);
                webView2.setDownloadListener(activity);
                webView2.getSettings().setDomStorageEnabled(true);
                // Passing this mode-1 client as owner lets the mode-0 clients reach the activity
                // through its owner field.
                webView2.setWebViewClient(new PageWebViewClient(0, this));
                webView2.setWebChromeClient(new PageChromeClient(0, this));
                // Registers the Adjust web bridge on the pop-up so its page can reach the Adjust
                // SDK as the main page does.
                AdjustBridge.registerAndGetInstance(activity.getApplication(), webView2);
                // -1 is MATCH_PARENT in both directions, so the pop-up fills the container and is
                // drawn over the children added before it.
                webView2.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
                activity.webContainer.addView(webView2);
                ((WebView.WebViewTransport) message.obj).setWebView(webView2);
                message.sendToTarget();
                return true;
            default:
                return super.onCreateWindow(webView, isDialog, isUserGesture, message);
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        switch (mode) {
            case 1:
                CCMainActivity activity = (CCMainActivity) this.owner;
                // Kept on the activity so it can answer the request after the camera permission
                // result for request code 1002 arrives.
                activity.permissionRequest = permissionRequest;
                AppLog.d("MainActivity", "onPermissionRequest:" + Arrays.toString(permissionRequest.getResources()));
                // Only the first resource is checked, and only video capture is handled. Other
                // requests are denied.
                if (permissionRequest.getResources().length != 0 && permissionRequest.getResources()[0].equals("android.webkit.resource.VIDEO_CAPTURE")) {
                    // 0 is PERMISSION_GRANTED; with the camera already allowed, the request is
                    // handed to UiTask 22 on the UI thread.
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0) {
                        activity.runOnUiThread(new UiTask(22, permissionRequest));
                        return;
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1002);
                        return;
                    }
                }
                permissionRequest.deny();
                return;
            default:
                super.onPermissionRequest(permissionRequest);
                return;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int newProgress) {
        switch (mode) {
            case 1:
                super.onProgressChanged(webView, newProgress);
                PageLoadTracker tracker = LoadState.tracker;
                // The progress is stored on the shared tracker even when no listener is attached.
                tracker.progress = newProgress;
                LocaleStrings localeStrings = (LocaleStrings) tracker.listener;
                if (localeStrings != null) {
                    CCMainActivity activity = (CCMainActivity) localeStrings.activity;
                    // ProgressUpdater receives the new percentage and the listener's progress
                    // view, and runs on the activity's UI thread.
                    activity.runOnUiThread(new ProgressUpdater(newProgress, 1, (TextView) localeStrings.progressView));
                    return;
                }
                return;
            default:
                super.onProgressChanged(webView, newProgress);
                return;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        switch (mode) {
            case 1:
                CCMainActivity activity = (CCMainActivity) this.owner;
                // The activity must pass the chosen file, or null, to this callback when the
                // result for request code 888 returns.
                activity.filePathCallback = valueCallback;
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.addCategory("android.intent.category.OPENABLE");
                // The chooser is limited to openable content of image types.
                intent.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 888);
                return true;
            default:
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
        }
    }
}
