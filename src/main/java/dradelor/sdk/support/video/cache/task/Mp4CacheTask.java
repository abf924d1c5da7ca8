/*
 * Caches an MP4 into one file, one segment at a time, and keeps how many bytes each segment holds
 * in the shared params so later tasks can skip finished parts. Each segment is fetched by a
 * SegmentDownloader run through DownloadExecutor. Its listener callbacks update segmentSizes and
 * cachedSize, and when a range ends the task either marks the whole file complete or starts the
 * next unfinished segment. start begins at offset 0, resume continues from cachedSize, and seekTo
 * restarts at the seek position only when the running range does not cover it.
 */
package dradelor.sdk.support.video.cache.task;

import dradelor.sdk.support.video.cache.listener.CacheEventAdapter;
import dradelor.sdk.support.video.cache.listener.CacheEventListener;
import dradelor.sdk.support.video.cache.model.CacheSegment;
import dradelor.sdk.support.video.cache.model.CacheTaskParams;
import dradelor.sdk.support.video.cache.utils.CacheLog;
import dradelor.sdk.support.video.cache.utils.CacheSegmentUtils;
import dradelor.sdk.support.video.cache.utils.DownloadExecutor;

import java.util.HashMap;
import java.util.Map;

public class Mp4CacheTask extends CacheTaskBase {

    private final Object lock = new Object();
    private final String url;

    /**
     * The one active downloader. startSegmentDownload replaces it, and pause or stop cancel it and
     * set it to null.
     */
    private SegmentDownloader downloader;

    /**
     * Maps a segment index to the bytes cached in that segment, counted from the segment start.
     * Every progress and range callback writes it back to params.
     */
    private Map<Integer, Long> segmentSizes;
    private int segmentCount;
    /**
     * Absolute file offset last reported by a progress callback or reached by a finished range.
     */
    private long cachedSize;
    private CacheSegment currentSegment; //当前请求的range；

    /**
     * Sends downloader events back into the task. A finished segment is only logged; its range
     * callback does the real work.
     */
    private final CacheEventListener listener = new CacheEventAdapter() {
        @Override
        public void onSegmentRangeCompleted(CacheSegment segment, float currentRatio, float completedRatio) {
            Mp4CacheTask.this.onSegmentRangeCompleted(segment, currentRatio, completedRatio);
        }

        @Override
        public void onSegmentProgress(CacheSegment segment, long cachedSize) {
            Mp4CacheTask.this.onSegmentProgress(segment, cachedSize);
        }

        @Override
        public void onSegmentCompleted(CacheSegment segment) {
            CacheLog.log("alex Mp4CacheTaskNew", "onCacheCompleted：视频已缓冲到结尾");
        }

        @Override
        public void onSegmentError(CacheSegment segment, Exception e) {
            Mp4CacheTask.this.notifyError(e);
        }
    };

    /**
     * Returns true when the running download must be restarted for this position. The result is
     * false once everything is cached or the position lies inside the current range, and true
     * when no range is active.
     */
    private boolean isPositionCached(long position) {
        if (params.isCompleted()) {
            return false;
        }
        if (currentSegment != null) {
            return !(currentSegment.getStart() <= position && position < currentSegment.getEnd());
        }
        return true;
    }

    /**
     * Takes the stored segment sizes and count from params so cached segments are not downloaded
     * again. A null map becomes an empty one, so later lookups need no null checks.
     */
    public Mp4CacheTask(CacheTaskParams params, Map<String, String> headers) {
        super(params, headers);
        this.url = params.getUrl();
        this.segmentSizes = params.getSegmentSizes();
        this.segmentCount = params.getSegmentCount();

        if (this.segmentSizes == null) {
            this.segmentSizes = new HashMap<>();
        }
        this.initSegmentCount(params);
    }

    /**
     * Records the range before the download is submitted, so isPositionCached checks seeks against
     * the range now being fetched.
     */
    private void startSegmentDownload(CacheSegment segment) {
        currentSegment = segment;
        downloader = new SegmentDownloader(url, headers, segment, totalSize, cacheFile.getAbsolutePath(), startOffset, listener);
        DownloadExecutor.execute(downloader);
    }

    /**
     * Works out the count from totalSize only when params holds none, and saves it so later tasks
     * reuse it.
     */
    private void initSegmentCount(CacheTaskParams params) {
        if (segmentCount <= 0) {
            segmentCount = CacheSegmentUtils.getSegmentCount(totalSize);
            params.setSegmentCount(segmentCount);
        }
    }

    /**
     * progress is an absolute offset, so the segment's share is progress minus its start. For
     * example, a start of 1000 and progress 1500 stores 500.
     */
    private void onSegmentProgress(CacheSegment segment, long progress) {
        CacheLog.log("alex Mp4CacheTaskNew", "notifyOnCacheProgress  , cachedSize : " + progress + ", segIndex : " + segment.getIndex());
        cachedSize = progress;
        segmentSizes.put(segment.getIndex(), progress - segment.getStart());
        params.setCachedSize(cachedSize);
        params.setSegmentSizes(segmentSizes);
    }

    /**
     * Saves the finished range, decides whether the whole file is cached, then either finishes or
     * chains the next segment download.
     */
    private void onSegmentRangeCompleted(CacheSegment segment, float currentRatio, float completedRatio) {
        int segIndex = segment.getIndex();
        CacheLog.log("alex Mp4CacheTaskNew", "notifyOnCacheRangeCompleted  , segIndex : " + segIndex);
        taskListener.onTaskProgress(completedRatio, cachedSize, speed);
        // Marks the segment as fully cached with its length (300 MiB, or the rest for the last
        // one), as the completion check below expects.
        segmentSizes.put(segIndex, segment.getEnd() - segment.getStart());
        cachedSize = segment.getEnd();

        params.setCachedSize(cachedSize);
        params.setProgress(currentRatio);
        params.setCompletedRatio(completedRatio);
        params.setSegmentSizes(segmentSizes);
        // Checked only after the last segment finishes and every segment has an entry. Otherwise
        // the file counts as incomplete.
        if (segIndex >= segmentCount - 1 && segmentSizes.size() == segmentCount) {
            boolean isCompleted = true;
            // Stops at the first short segment, so isCompleted ends up true only if every entry
            // matched its expected length. A zero from getSegmentSize means the last segment must
            // also hold a full 300 MiB.
            for (Map.Entry<Integer, Long> entry : segmentSizes.entrySet()) {
                int key = entry.getKey();
                if (key == segmentCount - 1) {
                    long lastSegmentSize = CacheSegmentUtils.getSegmentSize(totalSize);
                    long value = entry.getValue();
                    isCompleted = value == (lastSegmentSize == 0 ? 300 * 1024 * 1024 : lastSegmentSize);
                } else {
                    isCompleted = entry.getValue() == 300 * 1024 * 1024;
                }
                if (!isCompleted) {
                    break;
                }
            }
            params.setCompleted(isCompleted);
        } else {
            params.setCompleted(false);
        }
        notifyStateChanged();
        if (params.isCompleted()) {
            notifyFinished();
            return;
        }
        // When the last segment finishes but earlier gaps remain, nothing more starts here. Those
        // gaps wait for resume or seekTo.
        if (segIndex == segmentCount - 1) {
            return;
        }
        CacheLog.log("alex Mp4CacheTaskNew", "notifyOnCacheRangeCompleted  , mCachedSize : " + cachedSize);

        // cachedSize now equals this segment's end, so the lookup starts with the following
        // segment and skips any that are already complete.
        CacheSegment nextSegment = getRequestSegment(cachedSize);
        if (nextSegment != null) {
            startSegmentDownload(nextSegment);
        }
    }

    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onStatus(int status) {

    }

    /**
     * Uses the live offset when the running download covers the position. Otherwise it returns the
     * segment start plus its stored bytes, or 0 when the segment has no record.
     */
    @Deprecated
    @Override
    public long getMp4CachedPosition(long position) {
        if (downloader != null && downloader.containsPosition(position)) {
            return downloader.getCachedPosition();
        }
        int index = CacheSegmentUtils.getSegmentIndex(position, true);
        if (segmentSizes.containsKey(index)) {
            return CacheSegmentUtils.getSegmentStart(index) + segmentSizes.get(index);
        }
        return 0;
    }

    /**
     * Does nothing while a download runs or when the file is complete. Otherwise it picks up from
     * the first unfinished segment at or after cachedSize.
     */
    @Override
    public void resume() {
        if ((downloader != null && downloader.isRunning()) || params.isCompleted()) {
            return;
        }
        CacheLog.log("alex Mp4CacheTaskNew", "resumeCacheTask");
        if (cachedSize < totalSize) {
            CacheSegment segment = getRequestSegment(cachedSize);
            if (segment != null) {
                startSegmentDownload(segment);
            }
        }
    }

    /**
     * With nothing running, every seek starts a download at that position. With a download
     * running, it restarts only if the position lies outside the current range.
     */
    @Override
    public void seekTo(long startPosition) {
        boolean shouldSeekToCacheTask = true;
        if (downloader != null && downloader.isRunning()) {
            shouldSeekToCacheTask = isPositionCached(startPosition);
        }
        CacheLog.log("alex Mp4CacheTaskNew", "seekToCacheTaskFromServer ====> shouldSeekToCacheTask=" + shouldSeekToCacheTask + ", startPosition=" + startPosition);
        if (shouldSeekToCacheTask) {
            // Cancels the running download before a new one starts, so the downloader field then
            // refers only to the new one.
            pause();
            CacheSegment segment = getRequestSegment(startPosition);
            if (segment != null) {
                startSegmentDownload(segment);
            }
        }
    }

    @Override
    public void start() {
        CacheLog.log("alex Mp4CacheTaskNew", "startCacheTask");
        // An already complete cache reports finished without starting any download.
        if (params.isCompleted()) {
            notifyFinished();
            return;
        }
        prepare();
        CacheLog.log("alex Mp4CacheTaskNew", "startCacheTask2");
        CacheSegment segment = getRequestSegment(0);
        if (segment != null) {
            startSegmentDownload(segment);
        } else {
            notifyFinished();
            params.setCompleted(true);
            notifyStateChanged();
        }
    }

    @Override
    public void stop() {
        // Unlike pause, this cancels the downloader even if it is not running, and it reports a
        // state change every time.
        CacheLog.log("alex Mp4CacheTaskNew", "stopCacheTask");
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
        notifyStateChanged();
    }

    /**
     * Moves forward past complete segments from the one holding position. For example, if segments
     * 0 and 1 are full, position 0 gives segment 2. An index above segmentCount gives null, and
     * createSegment may also return null.
     */
    public CacheSegment getRequestSegment(long position) {
        int segIndex = CacheSegmentUtils.getSegmentIndex(position, true);
        CacheLog.log("alex Mp4CacheTaskNew", "getRequestRange  , position : " + position + ", segIndex : " + segIndex);
        while (segmentSizes.containsKey(segIndex) && CacheSegmentUtils.isSegmentComplete(totalSize, segIndex, segmentSizes.get(segIndex))) {
            segIndex++;
        }
        CacheLog.log("alex Mp4CacheTaskNew", "getRequestRange2  , segIndex : " + segIndex + ", mSegCount : " + segmentCount);
        if (segIndex > segmentCount) {
            return null;
        }
        CacheSegment segment = CacheSegmentUtils.createSegment(segIndex, totalSize);
        if (segment != null) {
            segment.setIndex(segIndex);
            // The segment carries the bytes already stored for it, or 0 when it has none.
            segment.setCachedSize(segmentSizes.containsKey(segIndex) ? segmentSizes.get(segIndex) : 0);
        }
        return segment;
    }

    /**
     * Acts only while a download runs, and reports a state change only when it actually cancelled
     * one.
     */
    public synchronized void pause() {
        CacheLog.log("alex Mp4CacheTaskNew", "pauseCacheTask");
        if (downloader != null && downloader.isRunning()) {
            downloader.cancel();
            downloader = null;
            notifyStateChanged();
        }
    }
}
