package com.alibaba.mbg.unet.internal;

/**
 * Where an upload body reports the outcome of each read and rewind.
 */
public interface UploadDataSink {
    /**
     * The bytes read are those between the buffer's old and new position; last marks the end of
     * a chunked body.
     */
    void onReadSucceeded(boolean last);

    void onReadError(Exception exception);

    void onRewindSucceeded();

    void onRewindError(Exception exception);
}
