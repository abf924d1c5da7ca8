/*
 * Exercises FileDownloader against a local HttpServer serving a fixed payload: a finished download
 * is checked against its MD5 and written through target.tmp, a partial .tmp is resumed with a
 * Range request or restarted when the server ignores it, and a bad checksum or HTTP error leaves
 * neither file. Each request's Range header is logged in ranges and each callback outcome in
 * events, and the assertions read both. The last test checks that DownloadTask delivers its error
 * on the main looper.
 */
package dradelor.sdk.core.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import app.download.DownloadEntity;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private static final byte[] BODY = "es-plugin-payload".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final List<String> ranges = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free loopback port, and a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // String.valueOf logs a missing header as "null", so ranges holds one entry per
            // request.
            ranges.add(String.valueOf(range));
            byte[] out = BODY;
            int code = 200;
            if (exchange.getRequestURI().getPath().equals("/missing")) {
                code = 404;
                out = new byte[0];
            } else if (range != null) {
                // Stripping non-digits turns "bytes=6-" into 6; the reply is the body from that
                // offset on, with status 206.
                int from = Integer.parseInt(range.replaceAll("\\D", ""));
                out = Arrays.copyOfRange(BODY, from, BODY.length);
                code = 206;
            }
            // A length of -1 tells HttpServer there is no body, which is how the 404 goes out.
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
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

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Lower-case hex, two digits per byte.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Callbacks append "ok path" or "error code" to events, and the tests read events right after
     * this returns, so they rely on the callbacks having run by then.
     */
    private void download(String path, String md5, File target) {
        DownloadEntity entity = DownloadEntity.create()
                .setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path)
                .setMd5(md5).setTargetFile(target);
        FileDownloader.download(entity, new FileDownloader.DownloadCallback() {
            @Override public void onSuccess(String localPath) { events.add("ok " + localPath); }
            @Override public void onError(int errCode, String err) { events.add("error " + errCode); }
            @Override public void onProgress(long percent, long max) { }
        });
    }

    @Test
    public void downloadsVerifiesAndSkipsAFileAlreadyInPlace() throws Exception {
        File target = new File(tmp.getRoot(), "demo.rpk");
        // The expected MD5 is upper case here and lower case in the second call, so the comparison
        // ignores case.
        download("/demo.rpk", md5(BODY).toUpperCase(), target);
        assertEquals(Arrays.asList("ok " + target.getPath()), events);
        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
        assertFalse(new File(target + ".tmp").exists());

        download("/demo.rpk", md5(BODY), target);
        // Still a single logged request after the second call: an existing target with a matching
        // MD5 is reported ok without contacting the server.
        assertEquals(1, ranges.size());
        assertEquals("ok " + target.getPath(), events.get(1));
    }

    @Test
    public void resumesAPartialFileWithARangeRequest() throws Exception {
        File target = new File(tmp.getRoot(), "demo.rpk");
        // A six-byte prefix in target.tmp is what an interrupted download leaves.
        Files.write(new File(target + ".tmp").toPath(), Arrays.copyOf(BODY, 6));
        download("/demo.rpk", md5(BODY), target);
        // The only request asked for the bytes from offset 6, and prefix plus tail equal the full
        // body.
        assertEquals(Arrays.asList("bytes=6-"), ranges);
        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aServerThatIgnoresTheRangeRestartsTheFile() throws Exception {
        // This handler answers 200 with the whole body and ignores any Range, so the six stale
        // bytes must be dropped rather than kept in front of the full body.
        server.createContext("/whole", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(BODY);
            }
        });
        File target = new File(tmp.getRoot(), "demo.rpk");
        Files.write(new File(target + ".tmp").toPath(), Arrays.copyOf(BODY, 6));
        // An empty MD5 is passed, and the downloaded file is still kept.
        download("/whole", "", target);
        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void badChecksumOrHttpErrorLeavesNoFile() throws Exception {
        File target = new File(tmp.getRoot(), "demo.rpk");
        // A wrong checksum reports -2 and a 404 reports the HTTP status as its code; after both,
        // neither the target nor its .tmp remains.
        download("/demo.rpk", md5("other".getBytes(StandardCharsets.UTF_8)), target);
        download("/missing", "", target);
        assertEquals(Arrays.asList("error -2", "error 404"), events);
        assertFalse(target.exists());
        assertFalse(new File(target + ".tmp").exists());
    }

    /** A DownloadTask tells its listener of a failed download on the main thread, as of the rest. */
    @Test
    public void aDownloadTaskReportsItsErrorOnTheMainThread() throws Exception {
        // Records which thread ran onError.
        Thread[] errorThread = new Thread[1];
        new DownloadTask(new DownloadTask.DownloadListener() {
            @Override public void onStart() { }
            @Override public void onSuccess(String files) { }
            @Override public void onError(int errCode, String message) { errorThread[0] = Thread.currentThread(); }
            @Override public void onProgress(long percent, long max) { }
        }).execute(DownloadEntity.create().setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/missing")
                .setMd5("").setTargetFile(new File(tmp.getRoot(), "demo.rpk")));
        // Up to 250 rounds of a 20 ms sleep, each followed by running the main looper's queue, so
        // a result posted there is delivered.
        for (int i = 0; i < 250 && errorThread[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), errorThread[0]);
    }
}
