/*
 * Small stream helpers for the diagnostics code: a close that swallows errors, a size-capped byte
 * read that closes its stream, and a line-by-line text reader that leaves its stream open.
 */
package com.uc.base.net.unet.diag;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

    /**
     * A null argument is ignored, and any exception from close is only printed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null stream. Reading stops at end of stream or once more than maxLength
     * bytes have been read, and the stream is always closed.
     */
    public static byte[] readAll(InputStream is, int maxLength) throws IOException {
        if (is == null) return null;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[1024 * 32];
            int total = 0;
            int count;
            while ((count = is.read(data)) != -1) {
                buffer.write(data, 0, count);
                total += count;
                // The cap is checked after each 32 KB read, so the result can be up to one read
                // longer than maxLength. For example, with maxLength 40000 and full reads, the
                // total goes 32768 then 65536, and all 65536 bytes are returned.
                if (total > maxLength) {
                    return buffer.toByteArray();
                }
            }
            return buffer.toByteArray();
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Uses the platform default charset and appends "\n" after every line, the last one included,
     * so "\r\n" endings come out as "\n". The stream is not closed here.
     */
    public static void readToBuffer(StringBuilder output, InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = reader.readLine()) != null) {
            output.append(line).append("\n");
        }
    }

}
