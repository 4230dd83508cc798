/*
 * Launches the main activity against the stub site from SiteServer and checks the whole start: the
 * config request carries the site code, the loaded domain is saved for the next launch, the oss
 * cache is written, and the pointer domain receives the count upload. setUp resets the
 * process-wide state before each launch so nothing from an earlier test leaks in, and tearDown
 * stops the stub server.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.speed.client.CCMainActivity;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.AppPrefs;
import app.web.AppInfo;
import site.SiteServer;

/** The start against the stubs/ site: config fetched and applied, a domain shown, pointer counts uploaded. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Started fresh for every test; takeRequest hands back its recorded requests in arrival order.
     */
    private MockWebServer site;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        site = SiteServer.start();
    }

    @After
    public void tearDown() throws Exception {
        site.shutdown();
    }

    @Test
    public void launchLoadsADetectedDomainAndFindsThePointerDomain() throws Exception {
        CCMainActivity activity = Robolectric.buildActivity(CCMainActivity.class).setup().get();
        // The pointer domain and the loaded URL are both filled asynchronously, so both are
        // awaited; waitFor gives up after 10 s and the assertTrue then fails.
        assertTrue(TestSupport.waitFor(() -> !AppInfo.pointerDomain.isEmpty() && shadowOf(activity.webView).getLastLoadedUrl() != null));

        assertEquals("http://127.0.0.1:18631", shadowOf(activity.webView).getLastLoadedUrl());
        // The saved domain list ends each entry with "#@#", so one domain is stored as the URL
        // followed by that separator.
        assertEquals("http://127.0.0.1:18631#@#", AppPrefs.get().getString("web_domain_2", ""));
        assertTrue(AppInfo.cacheList.contains("http://127.0.0.1:18631"));
        assertEquals("http://127.0.0.1:18631", AppInfo.pointerDomain);
        // The IP entry of oss_domain is filtered out of the URLs cached for the next launch.
        assertEquals("http://localhost:18631/cocos/config_data.json#@#", AppPrefs.get().getString("oss_domain_v1", ""));
        // The site code "12" is saved to prefs during the launch and is also sent as a header on
        // the config request.
        assertEquals("12", AppPrefs.get().getString("siteCode", ""));

        RecordedRequest config = site.takeRequest();
        // The config URL gets a time query parameter appended, so only its prefix is compared.
        assertTrue(config.getPath().startsWith("/cocos/config_data.json?time="));
        assertEquals("12", config.getHeader("bind_site_code"));
        // Other requests can arrive between the config fetch and the upload, so requests are taken
        // until the pointer path shows up; takeRequest without a timeout blocks, so a missing
        // upload hangs the test instead of failing it.
        RecordedRequest pointer;
        do {
            pointer = site.takeRequest();
        } while (!pointer.getPath().equals("/hall/api/statistics/domain/pointer"));
        // One launch uploads a count of 1, sent with the device id that TestSupport.reset stores
        // as ANDROID_ID.
        assertTrue(pointer.getBody().readUtf8().contains("\"counts\":1"));
        assertEquals("test-device", pointer.getHeader("device"));
    }
}
