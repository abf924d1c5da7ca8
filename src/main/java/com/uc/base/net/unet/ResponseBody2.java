package com.uc.base.net.unet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Body of a response: either the bytes read in full (async mode) or the open stream (sync mode),
 * which the caller must close.
 */
public class ResponseBody2 {
    private final byte[] bytes;
    private final int length;
    private final InputStream stream;

    public ResponseBody2(byte[] bytes, int length) {
        this.bytes = bytes;
        this.length = length;
        this.stream = null;
    }

    public ResponseBody2(InputStream stream) {
        this.bytes = null;
        this.length = -1;
        this.stream = stream;
    }

    /**
     * A fresh stream over the bytes for each call in async mode; the single open stream in sync
     * mode. Null when there is no body.
     */
    public InputStream getInputStream() {
        if (stream != null) {
            return stream;
        }
        return bytes == null ? null : new ByteArrayInputStream(bytes, 0, length);
    }
}
