package com.huawei.hisight.hisight.media.decoder.avsync;

import android.content.Context;

/**
 * Adjusts the time a video frame is released for display. A timed MediaCodec release already
 * shows the frame at the first vsync after its timestamp, so the release time is kept as asked and
 * start and stop hold nothing.
 */
public class FrameReleaseTimer {

    public FrameReleaseTimer(Context context) {
    }

    public void start() {
    }

    public void stop() {
    }

    public long adjustReleaseTime(long presentationTimeUs, long unadjustedReleaseTimeNs) {
        return unadjustedReleaseTimeNs;
    }
}
