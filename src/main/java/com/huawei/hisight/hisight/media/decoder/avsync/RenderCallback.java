package com.huawei.hisight.hisight.media.decoder.avsync;

import android.view.Surface;

import com.huawei.hisight.hisight.media.MediaCallback;
import com.huawei.hisight.hisight.media.MediaFormats;

/**
 * A video decoder of the media module as the module drives it (init, prepare on a surface, start,
 * stop, release) and as the AV-sync renderer reports back to it (a key-frame drop, a changed
 * delay).
 */
public interface RenderCallback {
    void init();

    void setMediaListener(MediaCallback listener);

    boolean prepare(Surface surface, MediaFormats formats, int minSlowDownFactor);

    boolean start();

    void stop();

    void release();

    void setVideoRender(AvSyncVideoRender render);

    /** Frames are so late that decoding should resume at the next key frame. */
    void onKeyframeDrop();

    /** True when frames are held back because they are early, false when they are late. */
    void onDelayChanged(boolean delayed);

    /**
     * When a frame went into the decoder and when it was released for display.
     */
    class FrameRenderInfo {
        private final long queuedTimeNs;
        private long releaseCallTimeNs;
        private long targetRenderTimeNs;

        public FrameRenderInfo(long queuedTimeNs) {
            this.queuedTimeNs = queuedTimeNs;
        }

        public void setRenderTimes(long releaseCallTimeNs, long targetRenderTimeNs) {
            this.releaseCallTimeNs = releaseCallTimeNs;
            this.targetRenderTimeNs = targetRenderTimeNs;
        }

        public long getQueuedTimeNs() {
            return queuedTimeNs;
        }

        public long getReleaseCallTimeNs() {
            return releaseCallTimeNs;
        }

        public long getTargetRenderTimeNs() {
            return targetRenderTimeNs;
        }
    }
}
