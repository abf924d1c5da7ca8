/*
 * Fetches the missing tail of one segment on whatever thread runs it, and writes the bytes into
 * the cache file at their place. Progress, completion and errors go to the CacheEventListener, but
 * only while the downloader is not cancelled. cancel may be called from another thread: it sets
 * the flags and disconnects the open connection, which makes a blocked read fail and end the run.
 * cachedPosition, running and the connection are volatile so that other threads can read them
 * during the download.
 */
package dradelor.sdk.support.video.cache.task;

import dradelor.sdk.support.video.cache.common.CacheException;
import dradelor.sdk.support.video.cache.listener.CacheEventListener;
import dradelor.sdk.support.video.cache.model.CacheSegment;
import dradelor.sdk.support.video.cache.utils.CacheSegmentUtils;
import dradelor.sdk.support.video.cache.utils.ProxyCacheUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Downloads the rest of one segment with an HTTP Range request and writes it into the cache file
 * at its position. It resumes after the bytes that the segment already has.
 */
public class SegmentDownloader implements Runnable {

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final String url;
    private final Map<String, String> headers;
    private final CacheSegment segment;
    private final long totalSize;
    private final String filePath;
    private final long startOffset;
    private final CacheEventListener listener;

    /**
     * running is true from construction, not from the start of run. It turns false when run ends
     * in any way, or on cancel.
     */
    private volatile boolean running = true;
    private volatile boolean cancelled;
    private volatile long cachedPosition;
    /**
     * The connection is kept here only so that cancel can disconnect it from another thread.
     */
    private volatile HttpURLConnection connection;

    public SegmentDownloader(String url, Map<String, String> headers, CacheSegment segment, long totalSize,
                             String filePath, long startOffset, CacheEventListener listener) {
        this.url = url;
        this.headers = headers;
        this.segment = segment;
        this.totalSize = totalSize;
        this.filePath = filePath;
        this.startOffset = startOffset;
        this.listener = listener;
        // For example, a segment that starts at 314,572,800 with 1,000 bytes cached resumes at
        // 314,573,800.
        this.cachedPosition = segment.getStart() + segment.getCachedSize();
    }

    @Override
    public void run() {
        long end = segment.getEnd();
        long position = cachedPosition;
        try {
            // A segment that is already complete skips the network but still reports range
            // completion below.
            if (position < end) {
                position = download(position, end);
            }
            // After a cancel, no further callbacks are made.
            if (cancelled) {
                return;
            }
            // For example, with totalSize 700 MiB and segment 1 ending at 600 MiB, currentRatio =
            // 100 * 600 / 700 ≈ 85.7. The segment count is ceil(700 / 300) = 3, so completedRatio
            // = 100 * 2 / 3 ≈ 66.7.
            listener.onSegmentRangeCompleted(segment, 100f * end / totalSize,
                    100f * (segment.getIndex() + 1) / CacheSegmentUtils.getSegmentCount(totalSize));
            // Only the segment that reaches the end of the file reports the whole file as done.
            if (end >= totalSize) {
                listener.onSegmentCompleted(segment);
            }
        } catch (Exception e) {
            if (!cancelled) {
                // When download throws, position keeps its value from before the download, because
                // download never returned. So cachedPosition > position means some bytes were
                // written before the failure, and that progress is reported before the error.
                if (cachedPosition > position) {
                    listener.onSegmentProgress(segment, cachedPosition);
                }
                listener.onSegmentError(segment, e);
            }
        } finally {
            running = false;
        }
    }

    /** Downloads position..end-1 and returns end; progress is reported at most every 500 ms and at the end. */
    private long download(long position, long end) throws IOException, CacheException {
        // The Range end is inclusive, so end - 1 asks for exactly the bytes position up to end -
        // 1.
        HttpURLConnection conn = ProxyCacheUtils.openConnection(url, headers, position, end - 1);
        connection = conn;
        InputStream in = null;
        RandomAccessFile file = null;
        try {
            int code = conn.getResponseCode();
            // Only 200 and 206 are accepted; any other status fails the segment.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new CacheException("Response code " + code + " for bytes " + position + "-" + (end - 1));
            }
            in = conn.getInputStream();
            if (code == HttpURLConnection.HTTP_OK) {
                // The server ignored the range and sends the whole file.
                skipFully(in, position);
            }
            file = new RandomAccessFile(filePath, "rw");
            // The cache file's first byte holds file position startOffset, so the write goes that
            // far back from the absolute position.
            file.seek(position - startOffset);
            byte[] buffer = new byte[8192];
            long lastReport = System.currentTimeMillis();
            while (!cancelled && position < end) {
                // The read is capped so it never passes end. The cast is exact because the minimum
                // is at most 8192.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, end - position));
                if (read == -1) {
                    // A stream that ends before end is an error, not a short success.
                    throw new CacheException("Stream ended at " + position + " of " + end);
                }
                file.write(buffer, 0, read);
                position += read;
                cachedPosition = position;
                long now = System.currentTimeMillis();
                // A report is made when the segment end is reached or 500 ms have passed since the
                // last one. A fast download therefore sends about two reports a second, plus one
                // at the end.
                if (!cancelled && (position == end || now - lastReport >= PROGRESS_INTERVAL_MS)) {
                    lastReport = now;
                    listener.onSegmentProgress(segment, position);
                }
            }
            return position;
        } finally {
            // The file and the stream are closed, and the connection dropped, on success, on
            // failure and on cancel alike.
            ProxyCacheUtils.closeQuietly(file);
            ProxyCacheUtils.closeQuietly(in);
            conn.disconnect();
        }
    }

    private static void skipFully(InputStream in, long count) throws IOException, CacheException {
        while (count > 0) {
            long skipped = in.skip(count);
            // skip may return 0 without the stream having ended. Reading one byte tells a real
            // end, which throws, from a stall, which counts as one byte skipped.
            if (skipped <= 0) {
                if (in.read() == -1) {
                    throw new CacheException("Stream ended before the range");
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    public boolean containsPosition(long position) {
        // The range is half-open: a position equal to end belongs to the next segment.
        return segment.getStart() <= position && position < segment.getEnd();
    }

    public long getCachedPosition() {
        return cachedPosition;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Disconnecting breaks a blocked read so run ends soon. The error that this causes is not
     * reported, because cancelled is checked first. If no connection is open yet, the read loop
     * sees cancelled and writes nothing.
     */
    public void cancel() {
        cancelled = true;
        running = false;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
