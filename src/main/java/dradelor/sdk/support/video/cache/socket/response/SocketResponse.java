package dradelor.sdk.support.video.cache.socket.response;

import dradelor.sdk.support.video.cache.CacheStore;
import dradelor.sdk.support.video.cache.socket.request.ResponseState;
import dradelor.sdk.support.video.cache.socket.request.SocketRequest;
import dradelor.sdk.support.video.cache.storage.StorageUtils;

import java.io.IOException;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A response of the local proxy to one request: the status line and headers, then the body that
 * the subclass sends. The connection ends with the body.
 */
public abstract class SocketResponse {

    private static final int MIN_WAIT_TIME = 50;
    private static final int MAX_WAIT_TIME = 2000;

    protected final SocketRequest request;
    protected final String proxyUrl;
    protected final Map<String, String> responseHeaders;
    protected final long cacheSize;
    protected final File cacheDir;
    protected ResponseState responseState;

    public SocketResponse(SocketRequest request, String proxyUrl, Map<String, String> responseHeaders, long cacheSize)
            throws Exception {
        this.request = request;
        this.proxyUrl = proxyUrl;
        this.responseHeaders = responseHeaders;
        this.cacheSize = cacheSize;
        this.cacheDir = StorageUtils.getCacheDir();
    }

    public void sendResponse(Socket socket, OutputStream outputStream) throws Exception {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(responseState.getCode()).append(' ')
                .append(responseState.getDescription()).append("\r\n");
        if (responseHeaders != null) {
            for (Map.Entry<String, String> header : responseHeaders.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
        }
        head.append("Connection: close\r\n\r\n");
        outputStream.write(head.toString().getBytes(StandardCharsets.UTF_8));
        outputStream.flush();
        sendBody(socket, outputStream, cacheSize);
    }

    /**
     * True while the client is still there to take data and the proxy runs. A client that has hung
     * up is seen by a short read that ends the stream.
     */
    public boolean canSend(Socket socket, String key) {
        if (socket.isClosed() || !socket.isConnected() || socket.isOutputShutdown()
                || !CacheStore.getInstance().isServerRunning()) {
            return false;
        }
        try {
            int timeout = socket.getSoTimeout();
            socket.setSoTimeout(1);
            try {
                return socket.getInputStream().read() != -1;
            } catch (SocketTimeoutException e) {
                return true;
            } finally {
                socket.setSoTimeout(timeout);
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** The next wait for data, kept between 50 and 2000 ms. */
    public int getWaitTime(int waitTime) {
        return Math.max(MIN_WAIT_TIME, Math.min(waitTime, MAX_WAIT_TIME));
    }

    public abstract void sendBody(Socket socket, OutputStream outputStream, long length) throws Exception;
}
