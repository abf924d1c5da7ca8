/*
 * Checks JsonHttpClient.post4 against a local JDK HttpServer started fresh for each test. The
 * server records the request body and answers every path with the same small JSON body, with
 * status 500 for /fail and 200 otherwise. post4 reports through a ResponseCallback. The post
 * helper therefore blocks on a latch until onSuccess or onError has run, then returns the outcome
 * as a tagged string.
 */
package network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.core.analysis.net.api.ResponseCallback;

@RunWith(RobolectricTestRunner.class)
public class JsonHttpClientTest {

    private HttpServer server;
    /**
     * Written by the server's handler and read by the test only after the latch wait.
     */
    private String received;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built; the second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            // The body length is sent for the 500 status too, so the client receives the same JSON
            // body on both paths.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsJsonAndHandsBackTheBody() throws Exception {
        assertEquals("ok {\"code\":200}", post("/report"));
        // The client sends the JSON string unchanged as the request body.
        assertEquals("{\"a\":1}", received);
    }

    @Test
    public void errorStatusGoesToOnError() throws Exception {
        // Only the prefix is checked, because the rest of the text comes from the exception the
        // client reports.
        assertTrue(post("/fail").startsWith("error "));
    }

    private String post(String path) throws InterruptedException {
        // A one-element array lets the anonymous callback store its result, since a captured local
        // variable must be effectively final.
        String[] result = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        new JsonHttpClient().post4("{\"a\":1}", url, new ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                result[0] = "ok " + body;
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                result[0] = "error " + e.getMessage();
                done.countDown();
            }
        });
        // If neither callback runs within 10 seconds the test fails instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }
}
