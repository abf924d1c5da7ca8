package exception;

import java.io.IOException;

/**
 * A response that came back with a status outside 2xx, raised so the call fails like an I/O error.
 */
public class HttpStatusException extends IOException {

    private final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        super(statusCode + " " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
