/*
 * Runs a small HTTP server that accepts connections on one daemon thread and hands each connection
 * to a pooled daemon thread. The pooled thread parses the request line, takes the last path
 * segment without its query, and routes it. A name ending in ".ffconcat" goes to FFConcatResponse
 * with the part before the suffix as the key. Every other request gets a hand-written 404. Each
 * socket is closed after its single response.
 */
package dradelor.sdk.support.video.cache.socket;

import dradelor.sdk.support.video.cache.socket.request.ResponseState;
import dradelor.sdk.support.video.cache.socket.request.SocketRequest;
import dradelor.sdk.support.video.cache.socket.response.FFConcatResponse;
import dradelor.sdk.support.video.cache.utils.CacheLog;
import dradelor.sdk.support.video.cache.utils.ProxyCacheUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP server of the video cache on loopback (127.0.0.1, a free port). A request for
 * "/&lt;key&gt;.ffconcat" is answered with the ffconcat playlist of that cache key once it is
 * cached; any other request gets 404.
 */
public class LocalProxyServer {

    private static final String TAG = "LocalProxyServer";
    private static final String FFCONCAT_SUFFIX = ".ffconcat";

    /**
     * A cached pool gives each open connection its own thread, so one response that waits for
     * cache data does not hold up the others. The threads are daemons, so they never keep the
     * process alive.
     */
    private final ExecutorService socketExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "video-cache-socket");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * volatile lets isRunning and getPort read the latest socket without taking the lock that
     * start holds.
     */
    private volatile ServerSocket serverSocket;

    public synchronized void start() throws IOException {
        // Because start is synchronized and returns early here, at most one server socket is open.
        // Once that socket closes, a new call binds another one, possibly on a different port.
        if (isRunning()) {
            return;
        }
        // Port 0 lets the system pick any free port, which getPort then reports. 50 is the backlog
        // of pending connections.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        serverSocket = socket;
        // The loop gets this socket as an argument instead of reading the field, so it stays tied
        // to the socket it was started for.
        Thread acceptThread = new Thread(() -> acceptLoop(socket), "video-cache-proxy");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public boolean isRunning() {
        // Copying the field first keeps the null check and the isClosed call on the same object.
        ServerSocket socket = serverSocket;
        return socket != null && !socket.isClosed();
    }

    public int getPort() {
        ServerSocket socket = serverSocket;
        // Gives -1 before the first start.
        return socket == null ? -1 : socket.getLocalPort();
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                socketExecutor.execute(() -> handle(socket));
            } catch (IOException e) {
                CacheLog.e(TAG, "accept failed: " + e);
                // Any accept failure closes the server socket. That ends the loop, and isRunning
                // returns false from then on.
                ProxyCacheUtils.closeQuietly(server);
            }
        }
    }

    private void handle(Socket socket) {
        try {
            SocketRequest request = new SocketRequest(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String path = request.getUri();
            // For example, "/abc.ffconcat?t=1" becomes "/abc.ffconcat", which gives the name
            // "abc.ffconcat" and the key "abc".
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            CacheLog.d(TAG, "request " + request.getUri());
            // The length check turns away a bare ".ffconcat", which would give an empty key.
            if (name.endsWith(FFCONCAT_SUFFIX) && name.length() > FFCONCAT_SUFFIX.length()) {
                String key = name.substring(0, name.length() - FFCONCAT_SUFFIX.length());
                // Nothing of the playlist is known yet: FFConcatResponse waits for it itself.
                new FFConcatResponse(request, key,
                        Collections.singletonMap("Content-Type", "text/plain; charset=utf-8"), 0L, null)
                        .sendResponse(socket, out);
            } else {
                // The 404 carries Content-Length 0 and Connection: close, so the client does not
                // wait for a body or a second request.
                ResponseState state = ResponseState.NOT_FOUND;
                out.write(("HTTP/1.1 " + state.getCode() + " " + state.getDescription()
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (Exception e) {
            CacheLog.e(TAG, "request failed: " + e);
        } finally {
            // Closing in finally ends the connection whether the response was sent or threw.
            ProxyCacheUtils.closeQuietly(socket);
        }
    }
}
