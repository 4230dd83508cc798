// The start command's host: Robolectric stands in for the device. It runs the stubs/ site server,
// launches CCMainActivity, plays the page that the app loads as a web view would, and prints what
// the app ended with.
package site;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.speed.client.CCMainActivity;

import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.common.AppPrefs;
import app.web.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // -DsiteDown=true starts the app with the site's servers unreachable.
        MockWebServer server = Boolean.getBoolean("siteDown") ? null : SiteServer.start();
        try {
            // Every device has an ANDROID_ID; Robolectric leaves it unset.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
            CCMainActivity activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
            ShadowWebView page = shadowOf(activity.webView);
            long end = System.currentTimeMillis() + 30_000;
            while (System.currentTimeMillis() < end && (page.getLastLoadedUrl() == null || AppInfo.pointerDomain.isEmpty())) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(100);
            }
            String url = page.getLastLoadedUrl();
            if (url != null) {
                page.getWebViewClient().onPageStarted(activity.webView, url, null);
                page.getWebChromeClient().onProgressChanged(activity.webView, 100);
                page.getWebViewClient().onPageFinished(activity.webView, url);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("loaded URL: " + url);
            System.out.println("AppInfo.cacheList: " + AppInfo.cacheList);
            System.out.println("AppInfo.pointerDomain: " + AppInfo.pointerDomain);
            System.out.println("saved prefs: " + AppPrefs.get().getAll());
        } finally {
            if (server != null) {
                server.shutdown();
            }
        }
    }
}
