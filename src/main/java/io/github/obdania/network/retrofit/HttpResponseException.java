package io.github.obdania.network.retrofit;

/**
 * Exception of an http request, carrying its response code.
 */
public class HttpResponseException extends RuntimeException {

    /**
     * HTTP status code of the failed response.
     */
    private final int code;

    public HttpResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
