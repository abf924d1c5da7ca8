/*
 * Starts a JDK HttpServer on loopback that records each request's User-Agent and method and
 * answers "pong". It then initialises the SDK under the ":dradelor_process" name so the engine
 * gets its HTTP adapter, sends JS fetches through callNative, and polls the engine records for the
 * answer. A User-Agent starting with "okhttp/" shows that the request went through OkHttp. An
 * X-Dynamic-Dns header outranks the app config's enableForAll, which outranks the default client.
 */
package hippy.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.InitConfig;
import dradelor.sdk.support.args.EsMap;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.EsSdkInitializer;

@RunWith(RobolectricTestRunner.class)
public class DynamicDnsAdapterTest {

    /**
     * Copy-on-write lists, because the server's threads append while the test thread reads.
     */
    private final List<String> agents = new CopyOnWriteArrayList<>();
    private final List<String> methods = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf stores a missing header as "null", so lastAgent never returns a null
            // entry.
            agents.add(String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
            methods.add(exchange.getRequestMethod());
            byte[] body = "pong".getBytes(UTF_8);
            // The body is 4 bytes, and giving that length up front sends the response with a fixed
            // length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Port 0 lets the system pick a free port; the "/" context serves "/ping" because it is a
        // prefix match.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
        // The SDK init in the SDK's process hands the engine its HTTP adapter.
        Application app = RuntimeEnvironment.getApplication();
        EsSdkInitializer.init(app, InitConfig.getDefault().setProcessName(app.getPackageName() + ":dradelor_process"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A JS fetch through the engine; its answer as "kind json". */
    private String fetch(String headers) throws InterruptedException {
        return fetch("GET", headers);
    }

    private String fetch(String method, String headers) throws InterruptedException {
        // Clearing first ensures the record found below belongs to this fetch.
        HippyEngine.get().clearRecords();
        HippyEngine.get().callNative("network", "fetch",
                "[{\"url\":\"" + url + "\",\"method\":\"" + method + "\",\"headers\":" + headers + "}]");
        // Polls 200 times, 50 ms apart (about ten seconds), and returns the first "network.fetch"
        // record as "kind json", such as "resolve {...}".
        for (int i = 0; i < 200; i++) {
            for (HippyEngine.Record record : HippyEngine.get().getRecords()) {
                if (record.name.equals("network.fetch")) {
                    return record.kind + " " + record.json;
                }
            }
            Thread.sleep(50);
        }
        // fail throws, so the null return is never reached.
        fail("no answer to the fetch");
        return null;
    }

    private String lastAgent() {
        // Throws if no request reached the server.
        return agents.get(agents.size() - 1);
    }

    @Test
    public void aJsFetchAskingForDynamicDnsIsAnsweredThroughOkHttp() throws Exception {
        String answer = fetch("{\"X-Dynamic-Dns\":\"true\"}");
        assertTrue(answer, answer.startsWith("resolve "));
        JSONObject response = new JSONObject(answer.substring("resolve ".length()));
        assertEquals(200, response.getInt("statusCode"));
        assertEquals("pong", response.getString("respBody"));
        assertTrue(lastAgent(), lastAgent().startsWith("okhttp/"));
    }

    @Test
    public void theHeaderWinsOverTheAppConfigWhichWinsOverTheDefaultClient() throws Exception {
        fetch("{}");
        // With no header and no config, the default client sends the request.
        assertTrue(lastAgent(), !lastAgent().startsWith("okhttp/"));

        EsMap network = new EsMap();
        network.pushBoolean("enableForAll", true);
        EsMap config = new EsMap();
        config.pushMap("network", network);
        ((DynamicDnsAdapter) HippyEngine.get().getHttpAdapter()).loadConfig(config);
        fetch("{}");
        assertTrue(lastAgent(), lastAgent().startsWith("okhttp/"));

        // A lower-case "x-dynamic-dns" set to "false" still turns OkHttp off, despite the config.
        fetch("{\"x-dynamic-dns\":\"false\"}");
        assertTrue(lastAgent(), !lastAgent().startsWith("okhttp/"));
    }

    @Test
    public void aPostWithoutABodyIsSentAsAPostThroughOkHttp() throws Exception {
        fetch("POST", "{\"X-Dynamic-Dns\":\"true\"}");
        assertTrue(lastAgent(), lastAgent().startsWith("okhttp/"));
        // The server must see POST even though the fetch sends no body.
        assertEquals("POST", methods.get(methods.size() - 1));
    }
}
