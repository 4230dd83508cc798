/*
 * Robolectric tests of public helpers. They cover manifest metadata and the site code in AppInfo,
 * the first-launch flag, PointerDomainRequest's gzip and stream reading, and how
 * HttpClientProvider caches its client and picks up a proxy. The expected metadata values belong
 * to the test application's manifest.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.AppPrefs;
import app.core.CoreState;
import app.core.ProxyConfig;
import app.network.HttpClientProvider;
import app.web.AppInfo;
import app.web.PointerDomainRequest;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private Context context;

    @Before
    public void setUp() {
        // Runs before each test, because the tests change static state such as AppInfo.siteCode,
        // AppInfo.firstLaunchFlag and CoreState.proxyConfig.
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appInfoReadsTheManifestAndTheSavedSiteCode() throws Exception {
        assertEquals("s12", AppInfo.getMetaString(context, "siteCode"));
        // Absent keys give null for strings and 0 for ints, and a context wrapping null gives an
        // empty string instead of throwing.
        assertNull(AppInfo.getMetaString(context, "missing"));
        assertEquals(0, AppInfo.getMetaInt(context, "missing"));
        assertEquals("", AppInfo.getMetaString(new ContextWrapper(null), "siteCode"));
        assertArrayEquals(new String[]{"http://127.0.0.1:18631/cocos/config_data.json"}, AppInfo.getServerConfig());

        // getSiteCode gives 12 at first; once AppInfo.siteCode is emptied it reads the saved
        // siteCode preference, here 77.
        assertEquals("12", AppInfo.getSiteCode());
        AppInfo.siteCode = "";
        AppPrefs.putString("siteCode", "77");
        assertEquals("77", AppInfo.getSiteCode());

        // isFirstLaunch stays true on repeated calls, and turns false only after firstLaunchFlag
        // is emptied.
        assertTrue(AppInfo.isFirstLaunch());
        assertTrue(AppInfo.isFirstLaunch());
        AppInfo.firstLaunchFlag = "";
        assertFalse(AppInfo.isFirstLaunch());

        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // Reinstalls the package with non-JSON serverCfg, so getServerConfig must return an empty
        // array rather than null or an exception.
        info.applicationInfo.metaData.putString("serverCfg", "not json");
        shadowOf(packageManager).installPackage(info);
        assertEquals(0, AppInfo.getServerConfig().length);
    }

    @Test
    public void pointerRequestGzipsItsTextAndReadsStreamsWithoutLineBreaks() throws Exception {
        byte[] gzip = new PointerDomainRequest("{\"counts\":1}").getGzipBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip bytes are inflated back and compared with the original text.
        new GZIPInputStream(new ByteArrayInputStream(gzip)).transferTo(out);
        assertEquals("{\"counts\":1}", out.toString(StandardCharsets.UTF_8));

        // readStream drops both \n and \r\n and decodes UTF-8, so a non-ASCII character survives
        // and the result is abç.
        String text = new PointerDomainRequest(2).readStream(new ByteArrayInputStream("a\nb\r\nç".getBytes(StandardCharsets.UTF_8)));
        assertEquals("abç", text);
    }

    @Test
    public void clientGoesThroughTheProxyOnceConfiguredAndIsBuiltOnce() throws Exception {
        OkHttpClient plain = HttpClientProvider.buildClient();
        // With no proxy set, repeated calls return the same cached client.
        assertSame(plain, HttpClientProvider.buildClient());

        // Builds a working TLS setup from the platform default trust store, so the factory and
        // trust manager belong together.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((java.security.KeyStore) null);
        X509TrustManager trust = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new javax.net.ssl.TrustManager[]{trust}, null);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("127.0.0.1", 3128));
        CoreState.proxyConfig = new ProxyConfig(proxy, ssl.getSocketFactory(), trust, HttpsURLConnection.getDefaultHostnameVerifier());
        // Setting a ProxyConfig makes the next build return a new client that routes through its
        // proxy.
        OkHttpClient proxied = HttpClientProvider.buildClient();
        assertNotSame(plain, proxied);
        assertEquals(proxy, proxied.proxy());

        // After the proxied client is built, a later ProxyConfig, even with NO_PROXY, returns that
        // same client instead of rebuilding it.
        CoreState.proxyConfig = new ProxyConfig(Proxy.NO_PROXY, ssl.getSocketFactory(), trust, HttpsURLConnection.getDefaultHostnameVerifier());
        assertSame(proxied, HttpClientProvider.buildClient());
    }
}
