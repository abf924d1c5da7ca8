/*
 * Runs the ES API client registered by the SDK init against a JDK HttpServer on loopback, started
 * once and shared by all tests. Its backup-host path serves the domain config, whose first "api"
 * domain is a dead host, so calls show the switch to the next domain; every other API request is
 * recorded in requests and answered by its path end. Before each test the config is refreshed
 * until it names this server, the "api" switch index is set to 0, and both services are destroyed
 * so they are rebuilt from it.
 */
package app.provider;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import app.config.ConfigManager;
import app.service.ApiService;
import app.service.TrackService;

import codec.StringCodec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import dradelor.sdk.core.entity.BaseEntity;
import dradelor.sdk.core.entity.InitEntity;
import dradelor.sdk.core.entity.NewBaseEntity;
import dradelor.sdk.core.entity.PlgInfoEntity;
import dradelor.sdk.core.net.ApiCalls;

import exception.HttpStatusException;

import io.github.obdania.network.ApiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ES API client as the SDK init registers it, against a server on loopback whose backup-host
 * answer is the domain config.
 */
@RunWith(RobolectricTestRunner.class)
public class EsApiClientTest {

    private static HttpServer server;
    private static String base;
    /** Host header, path, Content-Type and body of each API request the server got. */
    private static final List<String[]> requests = new CopyOnWriteArrayList<>();

    /**
     * A length of -1 tells the JDK server there is no body; 0 would mean a chunked body of unknown
     * length.
     */
    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        int port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port;
        // "localhost" only ever resolves to loopback, which the DNS filter drops: a dead host.
        String config = "{\"api\":[{\"host\":\"http://localhost:" + port + "\"},{\"host\":\"" + base + "\"}],"
                + "\"track\":[{\"host\":\"" + base + "\"}]}";
        server.createContext("/extscreenapi/api/extend_screen/v2/backup/host",
                exchange -> reply(exchange, 200, config.getBytes(UTF_8)));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Track events are answered but not recorded, so requests holds only API calls and the
            // size check below is not thrown off by tracking.
            if (path.endsWith("/event/track")) {
                reply(exchange, 200, "{\"code\":200}".getBytes(UTF_8));
                return;
            }
            requests.add(new String[]{exchange.getRequestHeaders().getFirst("Host"), path,
                    exchange.getRequestHeaders().getFirst("Content-Type"), new String(body, UTF_8)});
            // getPlugin answers in the wrapped form {"body": base64 of the JSON}; tvinit answers
            // through StringCodec, with empty JSON when the request contains "empty"; any other
            // path gets a 500 with no body.
            if (path.endsWith("/getPlugin")) {
                String json = "{\"success\":true,\"code\":200,\"result\":{\"packageName\":\"es.demo\",\"versionCode\":7}}";
                reply(exchange, 200, ("{\"body\":\"" + Base64.encodeToString(json.getBytes(UTF_8), Base64.NO_WRAP)
                        + "\"}").getBytes(UTF_8));
            } else if (path.endsWith("/tvinit")) {
                String json = StringCodec.decode(body).contains("empty") ? "" : "{\"code\":200,\"msg\":\"ok\",\"data\":{}}";
                reply(exchange, 200, StringCodec.encode(json));
            } else {
                reply(exchange, 500, new byte[0]);
            }
        });
        server.start();
    }

    @Before
    public void pointTheConfigAtTheServer() throws Exception {
        // server is static, so only the first test starts it and sets the properties; later tests
        // reuse both.
        if (server == null) {
            startServer();
            // No DoH resolver, and the backup host on this machine.
            System.setProperty("dradelor.sdk.doh", "");
            System.setProperty("dradelor.sdk.backup_host", base);
        }
        // A refresh fetches at most once in 10 s, and another test may just have fetched.
        for (int i = 0; i < 12 && !ConfigManager.getInstance().getGroup("api").toString().contains(base); i++) {
            // Twelve tries with 1 s sleeps span more than the 10 s limit, so a refresh that was
            // just spent by another test gets another chance.
            if (!ConfigManager.getInstance().refreshConfig("api")) Thread.sleep(1000);
        }
        // The services are made anew from this config, from the first "api" domain.
        ConfigManager.getInstance().getStore().saveSwitchIndex("api", 0);
        ApiManager.get().destroy(ApiService.class);
        ApiManager.get().destroy(TrackService.class);
        requests.clear();
    }

    /**
     * Returns the first recorded request whose path ends with pathEnd; fail throws, so the null
     * return is never reached.
     */
    private static String[] apiRequest(String pathEnd) {
        for (String[] request : requests) {
            if (request[1].endsWith(pathEnd)) return request;
        }
        fail("the server got no " + pathEnd);
        return null;
    }

    @Test
    public void theSdkInitRegistersTheApiAndTrackServices() {
        assertTrue(ApiManager.get().getProvider(ApiService.class) instanceof ApiServiceProvider);
        assertTrue(ApiManager.get().getProvider(TrackService.class) instanceof TrackServiceProvider);
        assertNotNull(ApiManager.get().getService(TrackService.class));
    }

    @Test
    public void aDeadHostMovesTheGroupToItsNextDomain() throws Exception {
        // The call first goes to the localhost domain, which gives no answer, and must succeed on
        // the second domain.
        NewBaseEntity<PlgInfoEntity> entity = ApiCalls.fetchPluginInfo(
                Collections.singletonMap("packageName", "es.demo")).execute().body();

        assertEquals("es.demo", entity.result.packageName);
        assertEquals(7, entity.result.versionCode);
        String[] request = apiRequest("/getPlugin");
        assertEquals(base.substring("http://".length()), request[0]);
        // The encoded body: {"body": base64 of the JSON}.
        assertEquals("{\"packageName\":\"es.demo\"}", new String(Base64.decode(
                new JSONObject(request[3]).getString("body"), Base64.NO_WRAP), UTF_8));
        // The group stays on index 1 after the switch, so later calls go straight to the working
        // domain.
        assertEquals(1, ConfigManager.getInstance().getStore().getLastSwitchIndex("api"));
    }

    @Test
    public void aCodecBodyRoundTrips() throws Exception {
        ApiService api = ApiManager.get().getService(ApiService.class);
        BaseEntity<InitEntity> ok = api.getTvInit(Collections.singletonMap("deviceId", "d1")).execute().body();
        assertEquals(200, ok.code);
        assertEquals("ok", ok.msg);
        String[] request = apiRequest("/tvinit");
        // tvinit is sent with no Content-Type header, and the recorded raw body reads as the plain
        // JSON of the params.
        assertNull(request[2]);
        assertEquals("{\"deviceId\":\"d1\"}", request[3]);

        BaseEntity<InitEntity> empty = api.getTvInit(Collections.singletonMap("deviceId", "empty")).execute().body();
        // An empty decoded answer comes back as code -1 with msg "server response empty" rather
        // than as a null body.
        assertEquals(-1, empty.code);
        assertEquals("server response empty", empty.msg);
    }

    @Test
    public void aServerErrorFailsTheCallWithItsStatus() throws Exception {
        // postJsonRequest hits a path ending in /getPluginList, which has no handler and so falls
        // into the 500 branch.
        Map<String, Object> params = Collections.singletonMap("page", 1);
        try {
            ApiCalls.postJsonRequest(params).execute();
            fail();
        } catch (HttpStatusException e) {
            assertEquals(500, e.getStatusCode());
        }
        // A status is no network failure: the call is not sent again.
        apiRequest("/getPluginList");
        // One recorded request also means the call was not tried on another domain after the 500.
        assertEquals(1, requests.size());
    }
}
