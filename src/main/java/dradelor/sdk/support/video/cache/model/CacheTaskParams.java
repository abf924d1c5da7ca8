/*
 * Holds the mutable cache state of one URL, which tasks and listeners read and update through
 * plain getters and setters. Nothing here synchronizes access, so callers on different threads
 * have to order their own reads and writes. url and key are fixed at construction. Every other
 * field starts at zero, false or an empty map until it is set.
 */
package dradelor.sdk.support.video.cache.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of the cache of one URL: its key (the name of its folder in the cache directory), the
 * file size, the bytes cached per segment and whether the requested part is cached.
 */
public class CacheTaskParams {

    private final String url;
    private final String key;
    private long totalSize;
    private long cachedSize;
    /**
     * The getter hands out this same map, not a copy, so a caller that changes it changes this
     * state. The setter replaces the reference outright.
     */
    private Map<Integer, Long> segmentSizes = new HashMap<>();
    private int segmentCount;
    private boolean completed;
    private float progress;
    private float completedRatio;

    public CacheTaskParams(String url, String key) {
        this.url = url;
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCachedSize() {
        return cachedSize;
    }

    public void setCachedSize(long cachedSize) {
        this.cachedSize = cachedSize;
    }

    public Map<Integer, Long> getSegmentSizes() {
        return segmentSizes;
    }

    public void setSegmentSizes(Map<Integer, Long> segmentSizes) {
        this.segmentSizes = segmentSizes;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * progress and completedRatio have no getters in this class; toString is the only place here
     * that reads them.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setCompletedRatio(float completedRatio) {
        this.completedRatio = completedRatio;
    }

    /**
     * Lists every field, including the segment map, so one log line shows the whole state of the
     * URL.
     */
    @Override
    public String toString() {
        return "CacheTaskParams{url=" + url + ", key=" + key + ", totalSize=" + totalSize + ", cachedSize="
                + cachedSize + ", segmentCount=" + segmentCount + ", segmentSizes=" + segmentSizes + ", completed="
                + completed + ", progress=" + progress + ", completedRatio=" + completedRatio + '}';
    }
}
