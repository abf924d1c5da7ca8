/*
 * Robolectric test that CountUploader.upload sends a count again after the track server refuses
 * it. A loopback HttpServer answers 500 twice and then 200. For the test, InitConfig's custom
 * track server points at this server, and the old value is restored afterwards.
 */
package com.jalrevio.runtime.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import dradelor.sdk.core.InitConfig;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountUploaderTest {

    @Test
    public void aRefusedCountIsSentAgainUntilTheTrackServerTakesIt() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rp/api/v2/zero/event/track", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // incrementAndGet yields 1, 2, 3 and so on, so calls 1 and 2 get 500 and call 3 gets
            // 200. A length of -1 sends no body.
            exchange.sendResponseHeaders(calls.incrementAndGet() < 3 ? 500 : 200, -1);
            exchange.close();
        });
        server.start();
        String before = InitConfig.getDefault().getCustomTrackServer();
        try {
            InitConfig.getDefault().setCustomTrackServer("http://127.0.0.1:" + server.getAddress().getPort());
            CountUploader.upload(Collections.singletonMap("from", "test"));
            // Checked right after upload returns, so the retries happen before it returns. Three
            // is two refused calls plus the accepted one, with no call after the 200.
            assertEquals(3, calls.get());
        } finally {
            InitConfig.getDefault().setCustomTrackServer(before);
            server.stop(0);
        }
    }
}
