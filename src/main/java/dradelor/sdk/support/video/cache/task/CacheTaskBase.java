/*
 * Defines the shared part of a task that caches one URL into a single file under the key's folder.
 * The constructor fixes the file path and the total size. prepare creates the folder and records a
 * time and size baseline, and notifyStateChanged derives the download speed from that baseline.
 * Subclasses do the downloading behind the abstract control methods and report through the notify
 * methods. taskListener must be set before any notify method runs, since those methods call it
 * without a null check.
 */
package dradelor.sdk.support.video.cache.task;

import dradelor.sdk.support.video.cache.model.CacheTaskParams;
import dradelor.sdk.support.video.cache.storage.StorageUtils;

import java.io.File;
import java.util.Map;

/**
 * A task that caches one URL into &lt;cache dir&gt;/&lt;key&gt;/&lt;key&gt;.video and reports
 * to its TaskListener (CacheStore).
 */
public abstract class CacheTaskBase {

    public static final String VIDEO_SUFFIX = ".video";

    /** What a task reports. */
    public interface TaskListener {

        /** ratio is a percentage; speed in bytes per second. */
        void onTaskProgress(float ratio, long cachedSize, float speed);

        void onTaskStateChanged();

        void onTaskFinished();

        void onTaskFailed(Exception e);
    }

    protected final CacheTaskParams params;
    protected final Map<String, String> headers;
    /**
     * The total size is copied once here. A later setTotalSize on params does not change it.
     */
    protected final long totalSize;
    protected final File cacheFile;
    /** The file position that the first byte of cacheFile holds. */
    protected long startOffset;
    protected TaskListener taskListener;
    /** Bytes per second since the task started, updated on each state change. */
    protected float speed;

    private long startTime;
    private long startCachedSize;

    protected CacheTaskBase(CacheTaskParams params, Map<String, String> headers) {
        this.params = params;
        this.headers = headers;
        this.totalSize = params.getTotalSize();
        // StorageUtils.getCacheDir throws IllegalStateException when CacheInitHelper has no
        // Application, so the task cannot be built before that init.
        this.cacheFile = new File(new File(StorageUtils.getCacheDir(), params.getKey()), params.getKey() + VIDEO_SUFFIX);
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public CacheTaskParams getParams() {
        return params;
    }

    /**
     * Call this before downloading. Until it runs startTime is 0, and notifyStateChanged then
     * leaves speed unchanged.
     */
    protected void prepare() {
        File dir = cacheFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        startTime = System.currentTimeMillis();
        startCachedSize = params.getCachedSize();
    }

    protected void notifyError(Exception e) {
        taskListener.onTaskFailed(e);
    }

    protected void notifyStateChanged() {
        long elapsed = System.currentTimeMillis() - startTime;
        // The elapsed check avoids dividing by zero. For example, 2,000,000 more bytes after 4,000
        // ms gives 2,000,000 * 1000 / 4000 = 500,000 bytes per second. max clamps the result to 0
        // if the cached size went down.
        if (startTime > 0 && elapsed > 0) {
            speed = Math.max(0, params.getCachedSize() - startCachedSize) * 1000f / elapsed;
        }
        taskListener.onTaskStateChanged();
    }

    protected void notifyFinished() {
        taskListener.onTaskFinished();
    }

    public abstract void onProgress(float progress);

    public abstract void onStatus(int status);

    public abstract long getMp4CachedPosition(long position);

    public abstract void resume();

    public abstract void seekTo(long startPosition);

    public abstract void start();

    public abstract void stop();
}
