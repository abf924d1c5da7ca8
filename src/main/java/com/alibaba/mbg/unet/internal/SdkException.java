package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.RequestException;

/**
 * A request failure reported by the engine.
 */
public class SdkException extends RequestException {
    public SdkException(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }
}
