package com.uc.base.net.unet;

/**
 * How a request runs: ASYNC reads the whole body and reports it through the callback, SYNC hands
 * the open body stream to the caller.
 */
public enum ExecMode {
    SYNC,
    ASYNC
}
