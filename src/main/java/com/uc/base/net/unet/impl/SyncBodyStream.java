/*
 * Gives a blocking InputStream over the asynchronous body reader. Each read records the caller's
 * array and offset, caps the shared 64 KB direct buffer at len, calls request.readBody, and waits
 * on lock. It wakes when onDataRead or onReadException signals from another thread. onDataRead
 * copies the bytes out and stores the count, mapping a count of zero or less to -1 for end of
 * stream. A wait is capped at 120 seconds. A timeout (-1006) or an interrupt (-1007) releases the
 * native request before throwing, and close also releases it.
 */
package com.uc.base.net.unet.impl;

import com.uc.base.net.unet.HttpException;
import com.uc.base.net.unet.UnetLog;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SyncBodyStream extends InputStream {
	private final Object lock = new Object();
    private UnetHttpRequest request;
    private boolean started;
    private byte[] singleByte = new byte[1];

    /**
     * 0 means no result yet, a positive value is a byte count, and -1 means end of stream.
     */
    private volatile int bytesRead;
    private volatile int targetOffset;
    private volatile byte[] targetBuffer;
    private volatile ByteBuffer buffer;
    /**
     * Once set it is never cleared, so every later read throws it at its first check.
     */
    private volatile HttpException readError;


    public SyncBodyStream(UnetHttpRequest request) {
        this.request = request;
        // The staging buffer is 64 KB and direct. onDataRead copies it out through a duplicate
        // view, since a direct buffer has no backing array.
        this.buffer = ByteBuffer.allocateDirect(64 * 1024);
    }

    @Override
    public void close() throws IOException {
        super.close();
        UnetLog.debug("new_unet", "UnetSyncBodyStream close");
        request.releaseNativeRequest(false);
    }

    public boolean isStarted() {
        return started;
    }

    public void onReadException(HttpException e) {
        UnetLog.debug("new_unet", "onReadException:" + e);
        synchronized (lock) {
            this.readError = e;
            lock.notify();
        }
    }

    /**
     * Copies from position 0 of a duplicate so the shared buffer's own position and limit stay as
     * they are.
     */
    public void onDataRead(int read) {
        if (read > 0) {
            ByteBuffer src = buffer.duplicate();
            ((Buffer) src).position(0);
            src.get(targetBuffer, targetOffset, read);
        } else {
            read = -1;
        }

        synchronized (lock) {
            bytesRead = read;
            lock.notify();
        }
    }

    @Override
    public int read() throws IOException {
        int ret = read(singleByte);
        // Masking maps byte 0xFF to 255 rather than -1, since -1 is reserved for end of stream.
        return (ret == 1 ? (singleByte[0] & 0xff) : -1);
        
    }

    @Override
    public int read(final byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        started = true;

        ((SyncCallback)request.getRequestDelegate()).onReadStart();

        this.targetBuffer = buffer;
        ((Buffer) this.buffer).clear();
        // For example, len 100 sets the limit to 100, and len 100000 sets it to 65536, so one call
        // returns at most 64 KB.
        if (len < this.buffer.capacity()) {
            ((Buffer) this.buffer).limit(len);
        } else {
            ((Buffer) this.buffer).limit(this.buffer.capacity());
        }
        this.targetOffset = offset;
        // The reset comes before readBody, so data delivered during readBody itself is seen below
        // as already prepared and no wait happens.
        bytesRead = 0;
        request.readBody(this.buffer);

        synchronized (lock) {

            if (readError != null) {
                UnetLog.error("new_unet", "SyncBodyStream read error:" + readError);
                throw readError;
            }

            try {

                if (bytesRead == 0) {
                    // Waits at most 120 seconds in total, until data or an error arrives.
                    long deadline = System.currentTimeMillis() + 120000L;
                    long remaining = 120000L;
                    // remaining is recomputed after each wake-up, so early or spurious wake-ups
                    // still keep to the single 120-second deadline.
                    while (bytesRead == 0 && readError == null && remaining > 0) {
                        lock.wait(remaining);
                        remaining = deadline - System.currentTimeMillis();
                    }
                    if (bytesRead == 0 && readError == null) {
                        request.releaseNativeRequest(false);
                        throw new HttpException(-1006, "read wait timeout", new Throwable());
                    }
                } else {
                    UnetLog.debug("new_unet", "read data already prepared, no wait");
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                request.releaseNativeRequest(false);
                throw new HttpException(-1007, "thread interrupted", new Throwable());
            }

            if (readError != null) {
                UnetLog.error("new_unet", "SyncBodyStream read error:" + readError);
                throw readError;
            }
        }

        return bytesRead;
    }

}
