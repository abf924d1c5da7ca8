package dradelor.sdk.support.video.cache.model;

/**
 * One byte range [start, end) of a cached file, and how many of its bytes are cached.
 */
public class CacheSegment {

    private final long start;
    private final long end;
    private int index;
    private long cachedSize;

    public CacheSegment(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getCachedSize() {
        return cachedSize;
    }

    public void setCachedSize(long cachedSize) {
        this.cachedSize = cachedSize;
    }
}
