package com.uc.base.net.unet.impl;

import com.alibaba.mbg.unet.internal.UploadDataSink;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Upload body of a native request. Each read or rewind answers through the sink.
 */
public abstract class RequestBody implements Closeable {

    /**
     * Bytes to send, or -1 for a chunked body.
     */
    public abstract long getLength() throws IOException;

    /**
     * Fills the buffer from its position and reports through sink.onReadSucceeded; a chunked
     * body marks its end with last = true.
     */
    public abstract void read(UploadDataSink sink, ByteBuffer buffer) throws IOException;

    public abstract void rewind(UploadDataSink sink) throws IOException;

    @Override
    public void close() throws IOException {
    }
}
