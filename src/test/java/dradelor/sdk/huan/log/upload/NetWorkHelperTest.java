/*
 * Tests NetWorkHelper's PUT, GET and POST calls against a JDK HttpServer on loopback. The /s/
 * handler counts hits, records each method with its request body, and answers with the status
 * named in the path plus a two-line JSON body. The put helper gathers progress and outcome into
 * one string that tests compare.
 */
package dradelor.sdk.huan.log.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import dradelor.sdk.huan.log.bean.NetResultBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetWorkHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private final List<String> bodies = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads that port back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The path names the status to answer with: /s/503 answers 503.
        server.createContext("/s/", exchange -> {
            hits.incrementAndGet();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                is.transferTo(in);
            }
            bodies.add(exchange.getRequestMethod() + " " + in.toString("UTF-8"));
            // "/s/503".substring(3) gives "503", the status sent back.
            int code = Integer.parseInt(exchange.getRequestURI().getPath().substring(3));
            // The newline inside the body lets the GET test check that resJson comes back without
            // line breaks.
            byte[] out = "{\"code\":0,\n\"data\":\"x\"}\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, out.length);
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

    private String url(int code) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/s/" + code;
    }

    /**
     * The result is read as soon as putFile returns, so the test relies on putFile calling its
     * listener before it returns.
     */
    private String put(int code, File file) {
        final StringBuilder result = new StringBuilder();
        NetWorkHelper.putFile(url(code), file, new NetWorkHelper.ProgressListener() {
            // Each progress step adds "current/total ", e.g. "11/11 ".
            @Override public void onProgress(long current, long total) { result.append(current).append('/').append(total).append(' '); }
            @Override public void onSuccess() { result.append("ok"); }
            @Override public void onFail(int errCode, String errMsg) { result.append("fail ").append(errCode); }
        });
        return result.toString();
    }

    @Test
    public void uploadRetriesServerErrorsThreeTimesButNotClientErrors() throws Exception {
        File log = tmp.newFile("2024-03-05.log");
        Files.write(log.toPath(), "line1\nline2".getBytes(StandardCharsets.UTF_8));

        // "line1\nline2" is 5 + 1 + 5 = 11 bytes, reported once as 11/11 before "ok".
        assertEquals("11/11 ok", put(200, log));
        assertEquals("PUT line1\nline2", bodies.get(0));

        hits.set(0);
        assertTrue(put(503, log).endsWith("fail 503"));
        // Four hits for a 503 means one attempt plus three retries.
        assertEquals(4, hits.get());

        hits.set(0);
        assertTrue(put(403, log).endsWith("fail 403"));
        // A 403 is tried just once.
        assertEquals(1, hits.get());
    }

    @Test
    public void getAndPostSucceedOnlyOn200() {
        // This GET is the first entry in bodies, "GET " with an empty body, which is why the POST
        // is found at index 1.
        NetResultBean ok = NetWorkHelper.get(url(200));
        assertTrue(ok.success);
        assertEquals("{\"code\":0,\"data\":\"x\"}", ok.resJson);

        NetResultBean posted = NetWorkHelper.post(url(201), "{\"a\":1}");
        // 201 counts as a failure, so success needs exactly 200.
        assertFalse(posted.success);
        assertEquals(201, posted.resCode);
        assertEquals("POST {\"a\":1}", bodies.get(1));

        // Port 1 on loopback refuses the connection, so the call fails without any HTTP status.
        NetResultBean refused = NetWorkHelper.fastGet("http://127.0.0.1:1/s/200");
        assertFalse(refused.success);
    }
}
