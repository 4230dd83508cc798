/*
 * Drives ConfigDataRequest against a local MockWebServer. sendRequest tries the URLs in
 * ConfigUrls.urls in order. handleConfigData decodes a Base64 JSON config and applies it to prefs,
 * DomainStore, ErrorReporter and the lobby probe. When no URL yields a usable config, a fallback
 * config is applied, and the tests recognise it by the ma_domain key in the saved configData.
 * Because the queue is fail-fast, any request that was not expected gets a 404 at once instead of
 * waiting.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.TestSupport;
import app.common.AppPrefs;
import app.common.DomainStore;
import app.report.ErrorReporter;
import app.web.AppInfo;
import app.web.ConfigUrls;

@RunWith(RobolectricTestRunner.class)
public class ConfigDataRequestTest {
    private final MockWebServer server = new MockWebServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
        // Port 0 picks a free loopback port, and base is built from it so the tests can pass the
        // server to the app as a domain.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Config bodies must be Base64 of UTF-8 JSON, which is the form handleConfigData decodes.
     */
    private static String encoded(String json) {
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void failedUrlIsRetriedWithTheNextThenTheManifestFallbackIsApplied() throws Exception {
        // The first URL answers 500 and the second answers an empty body, so neither gives a
        // config: the request moves from /a to /b and then falls back.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(""));
        ConfigUrls.urls.addAll(Arrays.asList(base + "/a", base + "/b"));
        new ConfigDataRequest().sendRequest();

        assertTrue(TestSupport.waitFor(() -> !DomainStore.getInstance().speedDomains.isEmpty()));
        // Both URLs get the time query parameter appended, and they are tried in list order.
        assertTrue(server.takeRequest().getPath().startsWith("/a?time="));
        assertTrue(server.takeRequest().getPath().startsWith("/b?time="));
        // The fallback's speed-domain list is the single loopback address asserted here.
        assertEquals(Arrays.asList("http://127.0.0.1:18631"), DomainStore.getInstance().speedDomains);
        assertTrue(AppPrefs.get().getString("configData", "").contains("ma_domain"));
    }

    @Test
    public void withNoValidConfigUrlTheManifestFallbackIsApplied() {
        // A string that is not a URL is skipped without any request, so the fallback is applied
        // before sendRequest returns and the assertion needs no wait.
        ConfigUrls.urls.add("not a url");
        new ConfigDataRequest().sendRequest();
        assertTrue(AppPrefs.get().getString("configData", "").contains("ma_domain"));
    }

    @Test
    public void bodyThatDoesNotDecodeIsReportedAndTheRequestSentAgain() throws Exception {
        AppInfo.pointerDomain = base;
        ConfigUrls.urls.add(base + "/cocos/config_data.json");
        // The last argument, false, marks data that did not come from the fallback; the first
        // argument is the URL that gets reported on failure.
        new ConfigDataRequest().handleConfigData("http://cfg.example/c.json", "%%% not base64", false);

        // A body that fails to decode is reported first to the pointer domain's error endpoint,
        // with the source URL and a message that begins with the method name, and only then is the
        // config request sent again.
        RecordedRequest report = server.takeRequest();
        assertEquals("/hall/api/statistics/domain/error", report.getPath());
        String body = report.getBody().readUtf8();
        assertTrue(body, body.contains("\"url\":\"http://cfg.example/c.json\"") && body.contains("\"msg\":\"handleConfigData"));
        // The repeat request is asynchronous, so the test waits until the server has seen both
        // requests.
        assertTrue(TestSupport.waitFor(() -> server.getRequestCount() >= 2));
        assertTrue(server.takeRequest().getPath().startsWith("/cocos/config_data.json?time="));
    }

    @Test
    public void ossEntriesAreCachedWithoutIpsUnlessAllAreIpsAndNeverFromFallback() {
        ConfigDataRequest request = new ConfigDataRequest();
        request.handleConfigData("u", encoded("{\"oss_domain\":[\"http://203.0.113.5:80\",\"https://cdn.example\"],\"oss_url\":[\"https://b.example/c.json\"]}"), false);
        assertEquals("https://cdn.example/cocos/config_data.json#@#", AppPrefs.get().getString("oss_domain_v1", ""));
        assertEquals("https://b.example/c.json#@#", AppPrefs.get().getString("oss_url_v1", ""));

        // When every entry is an IP address, IPv4 or bracketed IPv6, none is dropped and both are
        // kept in order.
        request.handleConfigData("u", encoded("{\"oss_domain\":[\"http://203.0.113.5\",\"[2001:db8::1]:8080\"]}"), false);
        assertEquals("http://203.0.113.5/cocos/config_data.json#@#[2001:db8::1]:8080/cocos/config_data.json#@#", AppPrefs.get().getString("oss_domain_v1", ""));

        // With the fallback flag true, the oss entries are not saved, so the value saved before
        // stays in place.
        request.handleConfigData("u", encoded("{\"oss_domain\":[\"https://other.example\"]}"), true);
        assertFalse(AppPrefs.get().getString("oss_domain_v1", "").contains("other.example"));
    }

    @Test
    public void lobbyDomainsAreProbedOnlyWhileNoDomainIsAvailable() throws Exception {
        String config = encoded("{\"lobby_domain\":[\"" + base + "\"]}");
        AppInfo.cacheList.add("http://shown.example");
        // A domain is already in cacheList, so the lobby domain is not probed (no request reaches
        // the server), yet its single entry still sets ErrorReporter's domainCount to 1.
        new ConfigDataRequest().handleConfigData("u", config, false);
        assertEquals(0, server.getRequestCount());
        assertEquals(1, ErrorReporter.instance.domainCount);

        AppInfo.cacheList.clear();
        // With cacheList empty the lobby domain is probed, and the answer "site" makes it
        // available in cacheList.
        server.enqueue(new MockResponse().setBody("site"));
        new ConfigDataRequest().handleConfigData("u", config, false);
        assertTrue(TestSupport.waitFor(() -> AppInfo.cacheList.contains(base)));
    }

    @Test
    public void cachedDomainIsClearedOnlyWhenTheNewSpeedDomainsLeaveItOut() {
        String config = encoded("{\"ma_domain\":[\"" + base + "\"]}");
        // The cached domain is also in the new ma_domain list, so the cached value is kept
        // unchanged.
        AppPrefs.putString("web_domain_2", base + "#@#");
        new ConfigDataRequest().handleConfigData("u", config, false);
        assertEquals(base + "#@#", AppPrefs.get().getString("web_domain_2", ""));

        // A cached domain missing from the new list is overwritten with an empty string rather
        // than removed; the null default would show a removal.
        AppPrefs.putString("web_domain_2", "http://old.example#@#");
        new ConfigDataRequest().handleConfigData("u", config, false);
        assertEquals("", AppPrefs.get().getString("web_domain_2", null));
        // speedDomains is replaced by the config's ma_domain list.
        assertEquals(Arrays.asList(base), DomainStore.getInstance().speedDomains);
    }
}
