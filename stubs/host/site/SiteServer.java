// Stand-in for the site's servers (config storage, the site's domains, the statistics API): one
// small server on 127.0.0.1 that prints each request it gets. mockwebserver does the HTTP.
package site;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class SiteServer extends Dispatcher {
    /** The port that the manifest's serverCfg and the config data name. */
    public static final int PORT = 18631;

    private final String configData;

    public SiteServer(String configJson) {
        configData = Base64.getEncoder().encodeToString(configJson.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves stubs/host/site/config.json on 127.0.0.1:PORT. */
    public static MockWebServer start() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/host/site/config.json")), StandardCharsets.UTF_8);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new SiteServer(json));
        server.start(InetAddress.getByName("127.0.0.1"), PORT);
        return server;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String body = request.getBody().snapshot().utf8();
        System.out.println("[site] " + request.getMethod() + " " + request.getPath() + (body.isEmpty() ? "" : " " + body));
        if ("GET".equals(request.getMethod()) && path.equals("/cocos/config_data.json")) {
            return new MockResponse().setBody(configData);
        }
        if ("GET".equals(request.getMethod()) && path.equals("/")) {
            return new MockResponse().setBody("<html><body>site</body></html>");
        }
        if ("POST".equals(request.getMethod()) && (path.equals("/hall/api/statistics/domain/pointer") || path.equals("/hall/api/statistics/domain/error"))) {
            return new MockResponse().setBody("ok");
        }
        return new MockResponse().setResponseCode(404);
    }
}
