/*
 * Shared helpers for the Robolectric tests. reset clears the app's static fields, which outlive a
 * single test. waitFor advances the main looper until an asynchronous outcome can be seen. request
 * builds the web-view request object that the clients expect. reset itself waits on callsEnded, so
 * callbacks still running from the previous test cannot write into the state it has just cleared.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebResourceRequest;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.common.AppLog;
import app.common.DomainStore;
import app.core.CoreState;
import app.network.HttpClientProvider;
import app.web.AppInfo;
import app.web.ConfigUrls;
import app.web.PointerDomainLogs;

/** Puts the app's process-wide state back between tests, as a new launch finds it. */
public final class TestSupport {

    /**
     * Every test calls this first in setUp, before any activity is built; clearing after a launch
     * would wipe what that launch had already set.
     */
    public static void reset() {
        // Lets a previous test's requests and their callbacks end before the state is cleared.
        waitFor(TestSupport::callsEnded);
        AppInfo.cacheList.clear();
        AppInfo.pointerDomain = "";
        AppInfo.siteCode = "";
        AppInfo.firstLaunchFlag = "";
        // The config URL list and its index are cleared together, so the next ConfigDataRequest
        // starts at the first URL.
        ConfigUrls.urls.clear();
        ConfigUrls.index = 0;
        DomainStore.getInstance().speedDomains.clear();
        DomainStore.getInstance().apiDomains.clear();
        PointerDomainLogs.logs.clear();
        // The uploading flag is cleared too, so a log upload left unfinished by an earlier test
        // does not block the next one.
        PointerDomainLogs.uploading = false;
        // Nulled so proxy settings from an earlier test do not carry over into the next test's
        // requests.
        CoreState.proxyConfig = null;
        HttpClientProvider.proxyClient = null;
        AppLog.enabled = false;
        // Every device has an ANDROID_ID; Robolectric leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    }

    /** True when no request of the app is running, its callback included. */
    public static boolean callsEnded() {
        // A null default client means no request has been made yet, so nothing can be running.
        // OkHttp counts an async call as running until its callback returns, so a zero count also
        // means every callback has finished.
        return HttpClientProvider.defaultClient == null || HttpClientProvider.defaultClient.dispatcher().runningCallsCount() == 0;
    }

    /** Runs the main looper and waits, up to 10 s, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The 10 s deadline is measured on the wall clock, not on the looper's virtual time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each round advances the main looper by 100 ms of virtual time so that posted and
            // delayed messages run, then sleeps 20 ms of real time so that network threads can
            // make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait the same way a timeout does, as false.
                return false;
            }
        }
        return true;
    }

    /** A main-frame GET of the URL, as a web view hands it to shouldOverrideUrlLoading. */
    public static WebResourceRequest request(String url) {
        // Only the methods the clients read carry values; the request headers are null.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
