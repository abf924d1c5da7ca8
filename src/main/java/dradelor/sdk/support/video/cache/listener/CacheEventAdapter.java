/*
 * Gives every CacheEventListener callback an empty body, so a subclass overrides only the segment
 * events it needs and the others do nothing.
 */
package dradelor.sdk.support.video.cache.listener;

import dradelor.sdk.support.video.cache.model.CacheSegment;

/**
 * A CacheEventListener that ignores every event; override the ones wanted.
 */
public class CacheEventAdapter implements CacheEventListener {

    @Override
    public void onSegmentRangeCompleted(CacheSegment segment, float currentRatio, float completedRatio) {
    }

    @Override
    public void onSegmentProgress(CacheSegment segment, long cachedSize) {
    }

    @Override
    public void onSegmentCompleted(CacheSegment segment) {
    }

    /**
     * Errors are dropped here unless a subclass overrides this.
     */
    @Override
    public void onSegmentError(CacheSegment segment, Exception e) {
    }
}
