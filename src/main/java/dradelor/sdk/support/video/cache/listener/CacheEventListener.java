package dradelor.sdk.support.video.cache.listener;

import dradelor.sdk.support.video.cache.model.CacheSegment;

/**
 * Events of the download of one segment (a byte range) of a cached file.
 */
public interface CacheEventListener {

    /** The segment is downloaded; the ratios are percentages of the file. */
    void onSegmentRangeCompleted(CacheSegment segment, float currentRatio, float completedRatio);

    /** The download has reached the position cachedSize of the file. */
    void onSegmentProgress(CacheSegment segment, long cachedSize);

    /** The segment is downloaded and it ends at the end of the file. */
    void onSegmentCompleted(CacheSegment segment);

    void onSegmentError(CacheSegment segment, Exception e);
}
