/*
 * Builds RequestBody implementations that feed upload data to the native engine one buffer at a
 * time and report each outcome through the UploadDataSink. The byte-array body keeps its own read
 * position and can rewind. The file body opens a channel on first use and rewinds by seeking to 0.
 * The stream body copies through a fixed chunk and cannot rewind; it treats a length of -1 as a
 * chunked upload that ends when the stream does.
 */
package com.uc.base.net.unet.impl;

import com.alibaba.mbg.unet.internal.UploadDataSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Upload bodies from bytes, a file or a stream.
 */
public class RequestBodies {

    public static RequestBody fromBytes(final byte[] bytes) {
        return new RequestBody() {
            // Read position into bytes, shared by read and rewind; starts at 0.
            private int position;

            @Override
            public long getLength() {
                return bytes.length;
            }

            @Override
            public void read(UploadDataSink sink, ByteBuffer buffer) {
                // Copies what fits. A 10 000-byte array with 8 192 bytes free goes over as 8 192
                // then 1 808 bytes, after which count is 0.
                int count = Math.min(buffer.remaining(), bytes.length - position);
                buffer.put(bytes, position, count);
                position += count;
                // Never marks last, since this body's length is always known from getLength.
                sink.onReadSucceeded(false);
            }

            @Override
            public void rewind(UploadDataSink sink) {
                position = 0;
                sink.onRewindSucceeded();
            }
        };
    }

    public static RequestBody fromFile(final File file) {
        return new RequestBody() {
            private FileChannel channel;

            // Opened lazily, so a body that is never read or rewound opens no file; later calls
            // reuse the same channel.
            private FileChannel channel() throws IOException {
                if (channel == null) {
                    channel = new FileInputStream(file).getChannel();
                }
                return channel;
            }

            @Override
            public long getLength() {
                // File.length returns 0 for a missing file; the failure then shows up when the
                // first read opens the channel.
                return file.length();
            }

            @Override
            public void read(UploadDataSink sink, ByteBuffer buffer) throws IOException {
                // A result of -1 means the file ended before the engine was done; it is reported
                // to the sink as a read error rather than thrown.
                if (channel().read(buffer) < 0) {
                    sink.onReadError(new IOException("unexpected end of file " + file));
                    return;
                }
                sink.onReadSucceeded(false);
            }

            @Override
            public void rewind(UploadDataSink sink) throws IOException {
                // Seeks back to the start, and opens the file if no read came first.
                channel().position(0);
                sink.onRewindSucceeded();
            }

            @Override
            public void close() throws IOException {
                // Only a channel that was actually opened is closed.
                if (channel != null) {
                    channel.close();
                }
            }
        };
    }

    /**
     * A stream cannot be rewound, so a retry that needs the body again fails.
     */
    public static RequestBody fromStream(final InputStream stream, final long length) {
        return new RequestBody() {
            // Stream bytes pass through this chunk because InputStream cannot write into a
            // ByteBuffer directly. Reads are capped at the buffer's free space so no byte read is
            // dropped.
            private final byte[] chunk = new byte[8192];

            @Override
            public long getLength() {
                return length;
            }

            @Override
            public void read(UploadDataSink sink, ByteBuffer buffer) throws IOException {
                int read = stream.read(chunk, 0, Math.min(chunk.length, buffer.remaining()));
                if (read < 0) {
                    // At end of stream, a known length means fewer bytes came than promised, which
                    // is an error. With -1, the end is the chunked body's last read.
                    if (length >= 0) {
                        sink.onReadError(new IOException("upload stream ended before " + length + " bytes"));
                    } else {
                        sink.onReadSucceeded(true);
                    }
                    return;
                }
                buffer.put(chunk, 0, read);
                sink.onReadSucceeded(false);
            }

            @Override
            public void rewind(UploadDataSink sink) {
                // Always fails, since bytes already read from the stream are not kept.
                sink.onRewindError(new IOException("upload stream cannot be rewound"));
            }

            @Override
            public void close() throws IOException {
                stream.close();
            }
        };
    }
}
