/*
 * Keeps the latest audio and video sync samples, each behind its own lock so the audio and video
 * paths do not block each other. Audio samples are stored as given once the type and length pass
 * checks. Video samples are built from two consecutive frames, so nothing is published until the
 * second frame. Both getters return the stored array itself, not a copy.
 */
package com.huawei.hisight.hisight.media.decoder.avsync;

import com.huawei.hisight.util.HiSightLog;

public class AvSyncData {
    private final Object audioLock = new Object();
    private final Object videoLock = new Object();
    private long[] audioData;
    private long[] videoData;
    /**
     * -1 means no earlier frame is recorded yet. Despite its name, previousTimeUs holds a release
     * time in nanoseconds.
     */
    private long previousPositionUs = -1;
    private long previousTimeUs = -1;

    public void updateVideoData(long presentationTimeUs, long releaseTimeNs, long frameRenderTime, int minSlowDownFactor, int maxSlowDownFactor) {
        synchronized (videoLock) {
            long[] res;
            // The first frame only sets the baseline, so getVideoData returns null until a second
            // frame arrives.
            if (previousPositionUs == -1 || previousTimeUs == -1) {
                previousPositionUs = presentationTimeUs;
                previousTimeUs = releaseTimeNs;
                return;
            }
            res = new long[5];
            res[0] = presentationTimeUs;
            res[1] = releaseTimeNs;
            res[2] = frameRenderTime;
            // Drift in ns: the release interval less the PTS interval (µs, so scaled to ns).
            res[3] = (releaseTimeNs - previousTimeUs) - (presentationTimeUs - previousPositionUs) * 1000L;
            // The mean of the two factors, rounded down for non-negative values: min 30 and max 61
            // give 45.
            res[4] = (maxSlowDownFactor + minSlowDownFactor) >> 1;
            // Worked drift: previous frame at PTS 1,000,000 and release 5,000,000,000; this frame
            // at PTS 1,033,333 and release 5,033,400,000 gives 33,400,000 - 33,333,000 = 67,000
            // ns.
            videoData = res;
            previousPositionUs = presentationTimeUs;
            previousTimeUs = releaseTimeNs;
        }
    }

    /**
     * Accepts only type 0 with exactly three entries. The caller's array is kept by reference, so
     * later writes to it show up in getAudioData.
     */
    public boolean writeAudioData(final int type, long[] bufers) {
        synchronized (audioLock) {
            if (type != 0) {
                HiSightLog.error("HiSight-M-MsdpAvSyncManager", "ERROR : writeAudioData fail, because of illegal type");
                return false;
            } else if (bufers.length != 3) {
                HiSightLog.error("HiSight-M-MsdpAvSyncManager", "ERROR : writeAudioData fail, because of illegal buffers length");
                return false;
            } else {
                audioData = bufers;
                return true;
            }
        }
    }

    public long[] getAudioData() {
        synchronized (audioLock) {
            return audioData;
        }
    }

    /**
     * Returns null for any type other than 1, and also before the second video frame.
     */
    public long[] getVideoData(int type) {
        synchronized (videoLock) {
            if (type != 1) {
                HiSightLog.error("HiSight-M-MsdpAvSyncManager", "ERROR : getVideoData fail, illegal type : " + type);
                return null;
            }
            return videoData;
        }
    }
}
