/*
 * Tests how pointer counts are uploaded across DomainStore.apiDomains and how ErrorReporter sends
 * its error report, using two MockWebServers on loopback plus one closed port. uploadToDomain
 * tries the API domains in order; a domain that refuses the connection or answers with a failure
 * puts the log back and moves on, and the first domain that accepts it becomes
 * AppInfo.pointerDomain. ResponseCallback turns an OkHttp answer into a ResultListener call whose
 * flag tells whether the answer counts as success.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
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
import app.callback.ResultListener;
import app.common.DomainStore;
import app.network.HttpClientProvider;
import app.network.ResponseCallback;
import app.report.ErrorReporter;

@RunWith(RobolectricTestRunner.class)
public class PointerDomainLogsTest {
    private final MockWebServer first = new MockWebServer();
    private final MockWebServer second = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        for (MockWebServer server : new MockWebServer[]{first, second}) {
            ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
    }

    @After
    public void tearDown() throws Exception {
        first.shutdown();
        second.shutdown();
    }

    private static String domain(MockWebServer server) {
        return "http://127.0.0.1:" + server.getPort();
    }

    @Test
    public void logsUnsentOrRefusedAreRequeuedAndUploadedToTheNextDomainThatAnswers() throws Exception {
        // The socket is opened only to claim a free port and is closed at once, so the first API
        // domain refuses connections.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            DomainStore.getInstance().apiDomains.add("http://127.0.0.1:" + closed.getLocalPort());
        }
        // The second domain answers 503, which also counts as a failure, so the log is queued
        // again a second time.
        first.enqueue(new MockResponse().setResponseCode(503));
        second.enqueue(new MockResponse().setBody("ok"));
        DomainStore.getInstance().apiDomains.add(domain(first));
        DomainStore.getInstance().apiDomains.add(domain(second));
        // One log is queued, and the upload then runs asynchronously through the three domains in
        // list order.
        PointerDomainLogs.addLog();
        PointerDomainLogs.uploadToDomain();

        // The pointer domain becomes the third domain only after that domain accepts the upload.
        assertTrue(TestSupport.waitFor(() -> domain(second).equals(AppInfo.pointerDomain)));
        for (MockWebServer server : new MockWebServer[]{first, second}) {
            RecordedRequest upload = server.takeRequest();
            assertEquals("/hall/api/statistics/domain/pointer", upload.getPath());
            assertTrue(upload.getBody().readUtf8().contains("\"counts\":1"));
            // Each upload attempt carries the same count of 1 and the site code header "12",
            // including the one that failed.
            assertEquals("12", upload.getHeader("siteCode"));
        }
        // The log that was queued again is finally sent, so nothing is left.
        assertEquals(0, PointerDomainLogs.logCount());
    }

    @Test
    public void errorReportGoesToThePointerDomainAndOnlyAnOkBodyCountsAsReported() throws Exception {
        AppInfo.pointerDomain = domain(first);
        ErrorReporter.instance.domainCount = 3;
        first.enqueue(new MockResponse().setBody("ok"));
        ErrorReporter.instance.reportError("http://bad.example", "timeout");
        RecordedRequest report = first.takeRequest();
        assertEquals("/hall/api/statistics/domain/error", report.getPath());
        // The body is JSON holding the URL, the message, ErrorReporter's domainCount (set to 3
        // above) and the site code.
        assertEquals("{\"url\":\"http://bad.example\",\"msg\":\"timeout\",\"domainCount\":3,\"siteCode\":\"12\"}", report.getBody().readUtf8());
        // The server records a request before it answers it; the report's answer must be taken first.
        assertTrue(TestSupport.waitFor(TestSupport::callsEnded));

        List<String> results = new ArrayList<>();
        first.enqueue(new MockResponse().setBody("OK"));
        first.enqueue(new MockResponse().setResponseCode(500).setBody("failed"));
        for (int i = 0; i < 2; i++) {
            // Each call is awaited before the next starts, so the results keep their order. The
            // message is the code, the reason and the body run together: 200 plus "OK" plus body
            // "OK" gives "200OKOK".
            HttpClientProvider.buildClient().newCall(new Request.Builder().url(domain(first)).build())
                    .enqueue(new ResponseCallback(ErrorReporter.instance, (ResultListener) (message, ok) -> results.add(ok + ":" + message), 1));
            // Copied into an effectively final local so the lambda can read it.
            int expected = i + 1;
            assertTrue(TestSupport.waitFor(() -> results.size() == expected));
        }
        assertEquals("true:200OKOK", results.get(0));
        assertEquals("false:500Server Errorfailed", results.get(1));
    }
}
