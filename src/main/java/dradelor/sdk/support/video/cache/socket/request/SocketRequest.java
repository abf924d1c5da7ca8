package dradelor.sdk.support.video.cache.socket.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP request that a client sent to the local proxy. The head is read byte by byte, so
 * nothing after it is taken from the socket.
 */
public class SocketRequest {

    private final String uri;

    public SocketRequest(InputStream in) throws IOException {
        String requestLine = readLine(in);
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length < 2) {
            throw new IOException("Bad request line: " + requestLine);
        }
        uri = parts[1];
        // The header lines are read up to the empty line that ends the head.
        String line;
        do {
            line = readLine(in);
        } while (line != null && !line.isEmpty());
    }

    /** The request target, e.g. "/key.ffconcat". */
    public String getUri() {
        return uri;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
