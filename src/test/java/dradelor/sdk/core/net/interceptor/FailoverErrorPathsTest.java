/*
 * Builds clients the way NetworkClients builds them for the providers and drives them into the
 * failures three interceptors handle: a refused connection with DnsSwitchInterceptor, a broken TLS
 * handshake with SchemeSwitchInterceptor, and repeated IOExceptions with ErrorCountInterceptor.
 * The static block sets system properties before any test runs, so the api and track groups point
 * at loopback port 9 and no DoH resolver is used.
 */
package dradelor.sdk.core.net.interceptor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.text.format.DateUtils;

import com.talterio.toolkit.utils.SPUtils;

import dradelor.sdk.core.net.NetworkClients;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The failures the network interceptors act on, in clients made as the providers make them. */
@RunWith(RobolectricTestRunner.class)
public class FailoverErrorPathsTest {

    static {
        // The events these paths send go to the track group: no DoH resolver, and a seed config on
        // this machine.
        System.setProperty("dradelor.sdk.doh", "");
        System.setProperty("dradelor.sdk.network_config",
                "{\"api\":[{\"host\":\"http://127.0.0.1:9\"}],\"track\":[{\"host\":\"http://127.0.0.1:9\"}]}");
    }

    /**
     * Each given interceptor is added to the builder after the smart DNS, built from null
     * arguments, is set; the factory builder then produces the client from that builder.
     */
    private static OkHttpClient client(Interceptor... interceptors) {
        OkHttpClient.Builder builder = NetworkClients.createOkHttpBuilder()
                .dns(NetworkClients.createSmartDnsBuilder(null, null).build());
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return NetworkClients.createOkHttpFactoryBuilder().okBuilder(builder).build();
    }

    /**
     * Returns the status and the body as one string, such as "200 plain"; try-with-resources
     * closes the response.
     */
    private static String get(OkHttpClient client, String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.code() + " " + response.body().string();
        }
    }

    @Test
    public void aDeadHostWithoutDnsFailsInsteadOfRetryingForever() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so every connect to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        try {
            get(client(new DnsSwitchInterceptor()), "http://127.0.0.1:" + port + "/");
            fail();
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void anSslFailureSendsTheCallAgainOverHttp() throws Exception {
        // A server that answers in plain HTTP as soon as a connection opens: the TLS handshake reads
        // that answer and fails on every machine, and the http retry gets it as its response.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Writes the reply before reading anything, then drains input with a two-second read
            // timeout until the client closes or the timeout ends the read.
            Thread answering = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n"
                                + "Connection: close\r\n\r\nplain").getBytes(UTF_8));
                        socket.setSoTimeout(2000);
                        while (socket.getInputStream().read(new byte[1024]) != -1) {
                        }
                    } catch (IOException ignored) {
                    }
                }
            });
            // A daemon thread cannot keep the JVM alive while blocked in accept; closing the
            // server socket ends its loop.
            answering.setDaemon(true);
            answering.start();
            assertEquals("200 plain", get(client(new SchemeSwitchInterceptor()),
                    "https://127.0.0.1:" + server.getLocalPort() + "/"));
        }
    }

    @Test
    public void failedCallsAreTriedFourTimesCountedAndTheCountReportedADayLater() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // The lambda after ErrorCountInterceptor plays the dead network, counting each attempt and
        // always throwing.
        OkHttpClient client = client(new ErrorCountInterceptor(), chain -> {
            attempts.incrementAndGet();
            throw new IOException("down");
        });
        try {
            get(client, "http://127.0.0.1/track");
            fail();
        } catch (IOException expected) {
        }
        SPUtils prefs = SPUtils.getInstance("es_track");
        // One call makes four attempts, and error_count in the es_track preferences rises by one
        // for each, to 4.
        assertEquals(4, attempts.get());
        assertEquals(4, prefs.getInt("error_count", 0));

        // Backdating last_count_time by a day makes the next interceptor's constructor handle the
        // count: error_count goes back to 0 and a newer time is stored.
        long yesterday = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
        prefs.put("last_count_time", yesterday);
        new ErrorCountInterceptor();
        assertEquals(0, prefs.getInt("error_count", 0));
        assertTrue(prefs.getLong("last_count_time", 0) > yesterday);
    }
}
