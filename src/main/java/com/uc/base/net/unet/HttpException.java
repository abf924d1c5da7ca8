package com.uc.base.net.unet;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Error of a request. Codes follow the native engine's net error numbers (negative, e.g. -2
 * failed, -3 aborted, -310 too many redirects); the SDK's own failures use -1000 and below.
 * {@link #OK} marks a response without error.
 */
public class HttpException extends IOException {

    public static final HttpException OK = new HttpException(0, "OK", null);

    private static final int ERR_ABORTED = -3;
    private static final int ERR_TIMED_OUT = -7;
    private static final int ERR_CONNECTION_RESET = -101;
    private static final int ERR_CONNECTION_REFUSED = -102;
    private static final int ERR_NAME_NOT_RESOLVED = -105;
    private static final int ERR_SSL_PROTOCOL_ERROR = -107;
    private static final int ERR_ADDRESS_UNREACHABLE = -109;

    private final int errorCode;

    public HttpException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * An abort of the request, e.g. by the user.
     */
    public static HttpException create(String message, Throwable cause) {
        return new HttpException(ERR_ABORTED, message, cause);
    }

    /**
     * Maps the I/O failures of a Java connection onto net error codes; returns null for any other
     * kind, which callers report as a generic failure.
     */
    public static HttpException wrap(IOException e) {
        if (e instanceof HttpException) {
            return (HttpException) e;
        }
        int code;
        if (e instanceof SocketTimeoutException) {
            code = ERR_TIMED_OUT;
        } else if (e instanceof UnknownHostException) {
            code = ERR_NAME_NOT_RESOLVED;
        } else if (e instanceof ConnectException) {
            code = ERR_CONNECTION_REFUSED;
        } else if (e instanceof NoRouteToHostException) {
            code = ERR_ADDRESS_UNREACHABLE;
        } else if (e instanceof SocketException) {
            code = ERR_CONNECTION_RESET;
        } else if (e instanceof SSLException) {
            code = ERR_SSL_PROTOCOL_ERROR;
        } else {
            return null;
        }
        return new HttpException(code, String.valueOf(e.getMessage()), e);
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "HttpException{" + errorCode + ", " + getMessage() + "}";
    }
}
