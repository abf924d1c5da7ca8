/*
 * Robolectric tests of the Java fallback HTTP engine used when the native engine fails to start.
 * Each test runs against a fresh loopback HttpServer with paths for echoing method and header,
 * echoing a body, a relative redirect, a redirect loop and a gzip body. Requests are built with
 * HttpRequest.Builder and build2. A Recorder callback turns each report into a string in a queue
 * that the test reads with a timeout. The tests cover GET, POST, following or handing over
 * redirects, the too-many-redirects error with and without a callback, gzip inflation and a
 * refused connection.
 */
package com.uc.base.net.unet.fallback;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.uc.base.net.unet.HttpException;
import com.uc.base.net.unet.HttpRequest;
import com.uc.base.net.unet.HttpResponse;
import com.uc.base.net.unet.ResponseCallback;
import com.uc.base.net.unet.impl.UnetEngineManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FallbackHttpEngineTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // /hello replies with the method and the X-Test header, for example "hello GET 42".
        server.createContext("/hello", exchange -> reply(exchange, 200, "hello " + exchange.getRequestMethod()
                + " " + exchange.getRequestHeaders().getFirst("X-Test")));
        server.createContext("/echo", exchange -> reply(exchange, 200,
                new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        server.createContext("/old", exchange -> {
            // The Location is relative, so the engine must resolve it against the URL of /old.
            exchange.getResponseHeaders().add("Location", "/new?from=old");
            reply(exchange, 302, "");
        });
        server.createContext("/new", exchange -> reply(exchange, 200, "moved " + exchange.getRequestURI().getQuery()));
        server.createContext("/loop", exchange -> {
            // "loop" resolved against .../loop gives .../loop again, so following the redirect
            // never ends.
            exchange.getResponseHeaders().add("Location", "loop");
            reply(exchange, 302, "");
        });
        server.createContext("/gzip", exchange -> {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("unzipped".getBytes(UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            // The declared length is that of the compressed bytes.
            exchange.sendResponseHeaders(200, zipped.size());
            exchange.getResponseBody().write(zipped.toByteArray());
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        // HttpServer takes -1 as no body and 0 as chunked, so an empty body is sent with -1.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /** Records what the engine reports: the body text, "failure:<code>" or "redirect:<url>". */
    private static final class Recorder implements ResponseCallback {
        /**
         * events keeps every report in arrival order. responses keeps the delivered responses for
         * status and header checks.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final BlockingQueue<HttpResponse> responses = new LinkedBlockingQueue<>();
        final boolean takeRedirects;

        Recorder(boolean takeRedirects) {
            this.takeRedirects = takeRedirects;
        }

        @Override
        public void onResponseStart(HttpRequest request, HttpResponse response) {
        }

        @Override
        public boolean onRedirect(HttpRequest request, String url) {
            events.add("redirect:" + url);
            // Returning true hands the redirect to the callback; the takeover test then sees
            // nothing further from the engine for that request.
            return takeRedirects;
        }

        @Override
        public void onBodyReceived(HttpRequest request, HttpResponse response) {
            try (InputStream in = response.responseBody().getInputStream()) {
                // The response is queued before its body is read, so a test can take it once the
                // body event has arrived.
                responses.add(response);
                events.add(new String(in.readAllBytes(), UTF_8));
            } catch (IOException e) {
                events.add("read:" + e);
            }
        }

        @Override
        public void onFailure(HttpRequest request, HttpException e) {
            events.add("failure:" + e.getErrorCode());
        }

        @Override
        public void onCancel(HttpRequest request) {
            events.add("cancel");
        }

        String next() throws InterruptedException {
            // Returns null if no event arrives within 20 s.
            return events.poll(20, TimeUnit.SECONDS);
        }
    }

    @Test
    public void withoutTheNativeLibraryTheEngineFailsAndAGetRunsOnTheJavaEngine() throws Exception {
        UnetEngineManager manager = UnetEngineManager.getInstance();
        // Under Robolectric the native library is absent, so init ends in FAILED. waitForInit
        // allows up to 10 s.
        manager.newBuilder((Application) RuntimeEnvironment.getApplication()).start();
        manager.waitForInit(10000);
        assertEquals(UnetEngineManager.EngineState.FAILED, manager.getState());

        Recorder recorder = new Recorder(false);
        HttpRequest request = new HttpRequest.Builder().setUrl(base + "/hello")
                .addHeader("X-Test", "42").callback(recorder).build2();
        // With the native engine failed, build2 returns a FallbackHttpRequest.
        assertTrue(request instanceof FallbackHttpRequest);
        request.execute();

        // The reply shows that GET is the default method and that the added header was sent.
        assertEquals("hello GET 42", recorder.next());
        assertEquals(200, recorder.responses.take().getStatusCode());
    }

    @Test
    public void aPostSendsItsBody() throws Exception {
        Recorder recorder = new Recorder(false);
        new HttpRequest.Builder().setUrl(base + "/echo").setMethod("POST")
                .setBodyBytes("a=1&b=2".getBytes(UTF_8)).callback(recorder).build2().execute();
        assertEquals("a=1&b=2", recorder.next());
    }

    @Test
    public void aRelativeRedirectIsResolvedAgainstTheRequestUrl() throws Exception {
        Recorder follow = new Recorder(false);
        // With followRedirect set and the callback returning false, the engine follows the
        // redirect and delivers the body of /new.
        new HttpRequest.Builder().setUrl(base + "/old").setFollowRedirect(true).callback(follow).build2().execute();
        assertEquals("moved from=old", follow.next());

        Recorder takeOver = new Recorder(true);
        new HttpRequest.Builder().setUrl(base + "/old").callback(takeOver).build2().execute();
        // The relative Location reaches the callback as a full URL with its query, built from the
        // request's base.
        assertEquals("redirect:" + base + "/new?from=old", takeOver.next());
        // 500 ms with no event shows the request stopped after the handed-over redirect.
        assertNull(takeOver.events.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void theSixthRedirectFailsAsTooManyRedirects() throws Exception {
        Recorder recorder = new Recorder(false);
        new HttpRequest.Builder().setUrl(base + "/loop").setFollowRedirect(true).callback(recorder).build2().execute();
        // -310 is the error code this test expects for too many redirects.
        assertEquals("failure:-310", recorder.next());
    }

    @Test
    public void aRedirectLoopWithoutACallbackLeavesTooManyRedirectsOnTheResponse() throws Exception {
        HttpRequest request = new HttpRequest.Builder().setUrl(base + "/loop").setFollowRedirect(true).build2();
        request.execute();
        // With no callback, the error is read from the response. The test polls up to 200 times at
        // 100 ms (20 s) while the error is still OK.
        for (int i = 0; i < 200 && request.response().error() == HttpException.OK; i++) {
            Thread.sleep(100);
        }
        assertEquals(-310, request.response().error().getErrorCode());
    }

    @Test
    public void aGzipBodyIsInflatedAndItsEncodingHeaderDropped() throws Exception {
        Recorder recorder = new Recorder(false);
        new HttpRequest.Builder().setUrl(base + "/gzip").callback(recorder).build2().execute();
        assertEquals("unzipped", recorder.next());
        HttpResponse response = recorder.responses.take();
        // After inflating, the engine drops the encoding header; it is looked up in lowercase
        // here.
        assertNull(response.getHeaderValue("content-encoding"));
        // Content-Length is reported as "-1" because the compressed length no longer fits the
        // inflated body.
        assertEquals("-1", response.getHeaderValue("Content-Length"));
    }

    @Test
    public void aRefusedConnectionIsReportedWithItsNetError() throws Exception {
        int port;
        // Binding port 0 finds a free port. Closing the socket leaves nothing listening there, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        Recorder recorder = new Recorder(false);
        new HttpRequest.Builder().setUrl("http://127.0.0.1:" + port + "/").callback(recorder).build2().execute();
        // -102 is the error code this test expects for a refused connection.
        assertEquals("failure:-102", recorder.next());
    }
}
