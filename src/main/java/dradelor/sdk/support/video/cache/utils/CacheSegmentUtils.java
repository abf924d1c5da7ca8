package dradelor.sdk.support.video.cache.utils;

import dradelor.sdk.support.video.cache.model.CacheSegment;

/**
 * An mp4 file is cached in ranges ("segments") of 300 MiB; the last one holds the rest.
 */
public final class CacheSegmentUtils {

    public static final long SEGMENT_SIZE = 300 * 1024 * 1024L;

    private CacheSegmentUtils() {
    }

    public static int getSegmentCount(long totalSize) {
        return (int) ((totalSize + SEGMENT_SIZE - 1) / SEGMENT_SIZE);
    }

    /** The size of the last segment when it is shorter than the others, else 0. */
    public static long getSegmentSize(long totalSize) {
        return totalSize % SEGMENT_SIZE;
    }

    /** The segment that holds the position, or, rounding up, the first one that starts at it or after it. */
    public static int getSegmentIndex(long position, boolean roundDown) {
        return (int) (roundDown ? position / SEGMENT_SIZE : (position + SEGMENT_SIZE - 1) / SEGMENT_SIZE);
    }

    public static long getSegmentStart(int index) {
        return index * SEGMENT_SIZE;
    }

    public static boolean isSegmentComplete(long totalSize, int index, long cachedSize) {
        long length = Math.min(SEGMENT_SIZE, totalSize - getSegmentStart(index));
        return length > 0 && cachedSize >= length;
    }

    /** The byte range [start, end) of a segment, or null past the end of the file. */
    public static CacheSegment createSegment(int index, long totalSize) {
        long start = getSegmentStart(index);
        if (index < 0 || start >= totalSize) {
            return null;
        }
        CacheSegment segment = new CacheSegment(start, Math.min(start + SEGMENT_SIZE, totalSize));
        segment.setIndex(index);
        return segment;
    }
}
