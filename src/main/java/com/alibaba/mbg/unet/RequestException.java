package com.alibaba.mbg.unet;

/**
 * Failure of a legacy {@link Request}, with the engine's error code.
 */
@Api
public class RequestException extends Exception {
    private final int errorCode;

    public RequestException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
