/*
 * Builds the main activity once per test and drives its WebViewClient and WebChromeClient through
 * direct calls, the way the web view would call them. It then checks the activity's views, the
 * loads and scripts recorded by the shadow web view, prefs and started intents. The tests cover
 * script injection at each page stage, progress, load-error failover across AppInfo.cacheList, URL
 * routing, popups, downloads, permission requests and the file chooser. Where a callback posts
 * work to the main looper, idle() runs before the assertions.
 */
package app.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.speed.client.CCMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import app.TestSupport;
import app.common.AppPrefs;
import app.common.PageEvent;
import app.state.LoadState;

/** The main page's web view and chrome clients, driven as the web view would drive them. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    private CCMainActivity activity;
    /**
     * Shadow of the activity's web view, which records loads, evaluated scripts, reloads, goBack
     * calls and history.
     */
    private ShadowWebView page;
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
        page = shadowOf(activity.webView);
        client = page.getWebViewClient();
        chrome = page.getWebChromeClient();
    }

    private static void idle() {
        // Runs every message already due on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageStagesInjectTheGlobalsShowProgressAndHideTheLoadingText() {
        client.onPageStarted(activity.webView, "http://a.example", null);
        // onPageStarted evaluates the script that defines the page's package global; only its
        // fixed prefix is compared, because the device part follows.
        assertTrue(page.getLastEvaluatedJavascript().startsWith("javascript:window.WgPackage = {name:'com.kkzzsocg.gwhrb2566.qtzdfk', version:'1.0', device:'"));
        // The progress value is shown as a percentage, so 40 reads as "40%" once the looper has
        // run.
        chrome.onProgressChanged(activity.webView, 40);
        idle();
        assertEquals("40%", activity.progressView.getText().toString());

        // Finishing the page evaluates the init script and hides the loading text.
        client.onPageFinished(activity.webView, "http://a.example");
        assertEquals("javascript:window.SpeedPackaeInit = {pushId:'',isSpeedPackae:true, osType:2,pkgVersion:'1.0'}", page.getLastEvaluatedJavascript());
        assertEquals(View.GONE, activity.progressView.getVisibility());

        boolean[] cancelled = {false};
        // The handler records a cancel call, so the test can see that the SSL error was answered
        // with cancel().
        client.onReceivedSslError(activity.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        // Each stage stores a time in LoadState.tracker keyed by PageEvent; LOAD_CONFIG comes from
        // the launch in setUp.
        assertTrue(LoadState.tracker.times.keySet().containsAll(Arrays.asList(PageEvent.LOAD_CONFIG, PageEvent.PAGE_START, PageEvent.PAGE_FINISH, PageEvent.PAGE_SSL_ERROR)));
    }

    @Test
    public void loadErrorMovesToTheNextAvailableDomainOrReloadsWithoutOne() {
        // a.example is loaded first, and its main-URL error moves the page to the next domain in
        // cacheList, which is then saved. The second error is for a subresource, and the page must
        // not move past b.example because of it.
        AppInfo.cacheList.addAll(Arrays.asList("http://a.example", "http://b.example"));
        activity.loadDomain("http://a.example");
        client.onReceivedError(activity.webView, -2, "unreachable", "http://a.example/");
        client.onReceivedError(activity.webView, -2, "unreachable", "http://a.example/x.js");
        idle();
        assertEquals("http://b.example", page.getLastLoadedUrl());
        assertEquals("http://b.example#@#", AppPrefs.get().getString("web_domain_2", ""));

        // With a.example removed, b.example has no next domain, so its error reloads the page once
        // instead and records PAGE_ERROR.
        AppInfo.cacheList.remove("http://a.example");
        client.onReceivedError(activity.webView, -2, "unreachable", "http://b.example/");
        idle();
        assertEquals(1, page.getReloadInvocations());
        assertTrue(LoadState.tracker.times.containsKey(PageEvent.PAGE_ERROR));
    }

    @Test
    public void otherSchemesOpenOutsideWhilePopupsAndDownloadsStayWithTheActivity() {
        ShadowActivity screen = shadowOf(activity);
        page.pushEntryToHistory("http://a.example");
        page.pushEntryToHistory("http://a.example/list");
        // An https link returns false, so the web view loads it itself. A tel: link returns true
        // and is started as an intent carrying its URI, while the pushed history stays untouched
        // with zero goBack calls.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, TestSupport.request("https://a.example/next")));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, TestSupport.request("tel:123")));
        assertEquals(Uri.parse("tel:123"), screen.getNextStartedActivity().getData());
        assertEquals(0, page.getGoBackInvocations());

        // onCreateWindow expects a WebViewTransport in message.obj and hands the new web view back
        // through it.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = activity.webView.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(activity.webView, false, true, message));
        // The popup is added as the container's third child, after the two views already there,
        // and closing it brings the count back to 2.
        WebView popup = (WebView) activity.webContainer.getChildAt(2);
        assertEquals(popup, ((WebView.WebViewTransport) message.obj).getWebView());
        // The popup's own client also sends non-web schemes outside the app as intents.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, TestSupport.request("weixin://pay")));
        assertEquals(Uri.parse("weixin://pay"), screen.getNextStartedActivity().getData());
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertEquals(2, activity.webContainer.getChildCount());

        // A download is passed to an ACTION_VIEW intent for the file's URL instead of being
        // fetched inside the app.
        activity.onDownloadStart("http://a.example/app.apk", "agent", "", "application/octet-stream", 10);
        Intent download = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("http://a.example/app.apk"), download.getData());
    }

    /**
     * Minimal PermissionRequest that records the resources the client granted, or whether it
     * denied the request.
     */
    private static final class Recorded extends PermissionRequest {
        final String[] resources;
        String[] granted;
        boolean denied;

        Recorded(String resource) {
            resources = new String[]{resource};
        }

        public Uri getOrigin() { return Uri.parse("http://a.example"); }
        public String[] getResources() { return resources; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    @Test
    public void cameraRequestIsGrantedWhenCameraIsHeldAndAskedForOtherwise() {
        Recorded refused = new Recorded(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(refused);
        // Without the camera permission the activity asks for CAMERA with request code 1002 and
        // keeps the web request pending until the result arrives.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denied result denies the pending web request.
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.denied);

        Recorded allowed = new Recorded(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(allowed);
        // A granted result grants exactly the requested resources once the posted work has run.
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertArrayEquals(allowed.resources, allowed.granted);

        Recorded audio = new Recorded(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        // An audio-capture request is denied and nothing is granted.
        chrome.onPermissionRequest(audio);
        assertTrue(audio.denied && audio.granted == null);

        // Once the app holds CAMERA, a video request is granted directly, without the permission
        // round trip.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Recorded held = new Recorded(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(held);
        idle();
        assertArrayEquals(held.resources, held.granted);
    }

    @Test
    public void fileChooserHandsTheChosenImageOrNothingBack() {
        List<Uri[]> answers = new ArrayList<>();
        // Opens the chooser twice: an OK result hands back the chosen URI, while a cancel hands
        // back null even though data is attached.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(chrome.onShowFileChooser(activity.webView, answers::add, null));
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            // The chooser is started for a result with request code 888, wrapped in
            // ACTION_CHOOSER.
            assertEquals(888, chooser.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            shadowOf(activity).receiveResult(chooser.intent, result, new Intent().setData(Uri.parse("content://images/1")));
            // After each result the activity drops its stored callback, so the second chooser
            // starts with none pending.
            assertNull(activity.filePathCallback);
        }
        assertArrayEquals(new Uri[]{Uri.parse("content://images/1")}, answers.get(0));
        assertNull(answers.get(1));
    }
}
