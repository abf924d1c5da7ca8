/*
 * Starts an HttpServer from ServerManager over a temporary site folder and checks over real HTTP
 * on loopback that "/" serves index.html, that a file is served with its query string ignored, and
 * that a path climbing out with ".." gets 404. The server is stopped through ServerManager in
 * finally, so a failing assertion does not leave it running.
 */
package app.http;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void servesIndexAndFilesButNothingOutsideTheRoot() throws Exception {
        File root = tmp.newFolder("site");
        Files.write(new File(root, "index.html").toPath(), "<h1>es</h1>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "app.js").toPath(), "var a;".getBytes(StandardCharsets.UTF_8));
        // secret.txt lies in the temp folder one level above the site root, so it is reachable
        // only by leaving the root.
        Files.write(tmp.newFile("secret.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));

        HttpServer server = ServerManager.getInstance().createServer(root);
        server.start();
        server.registerResourceRoute("/.+");
        try {
            String base = "http://127.0.0.1:" + server.getPort();
            assertEquals("200 <h1>es</h1>", get(base + "/"));
            assertEquals("200 var a;", get(base + "/app.js?v=2"));
            assertEquals(404, Integer.parseInt(get(base + "/../secret.txt").substring(0, 3)));
        } finally {
            ServerManager.getInstance().stopServer(server.getServerId());
        }
    }

    /**
     * Returns "code body"; for codes of 400 or more the body is read from the error stream, which
     * can be null, because getInputStream throws for such codes.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) {
                in.transferTo(out);
            }
        }
        return code + " " + out.toString("UTF-8");
    }
}
