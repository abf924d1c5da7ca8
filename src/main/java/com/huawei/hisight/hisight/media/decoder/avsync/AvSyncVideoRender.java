/*
 * Decides what happens to each decoded video buffer by comparing its PTS, measured from the first
 * video frame, with the audio clock. The buffer is rendered now, rendered at a scheduled time, or
 * dropped; a very late buffer also triggers a keyframe-drop callback. renderBuffer reads the
 * position from AudioDecoder and shifts it by the gap between the first audio and first video
 * timestamps. processOutputBuffer then computes how early the frame is. scheduleRelease snaps the
 * target time through FrameReleaseTimer, and handleEarlyBuffer picks the outcome. Rendered,
 * dropped and early counters drive forced renders and feedback to the audio decoder.
 * setAudioDecoder must be called before renderBuffer, which reads the decoder without a null
 * check.
 */
package com.huawei.hisight.hisight.media.decoder.avsync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.os.Build;
import android.os.SystemClock;

import com.huawei.hisight.util.HiSightLog;
import com.huawei.hisight.hisight.media.decoder.audio.AudioDecoder;

/**
 * Video AV alignment rendering optimal class
 */
public class AvSyncVideoRender {
    private static final String TAG = "MediaCodecVideoRender";
    /**
     * earlyUs below -100 ms counts as late and the buffer is dropped; below -500 ms it is very
     * late and the keyframe-drop callback also fires.
     */
    private static final long TOO_LATE_US = -100000L;
    private static final long VERY_LATE_US = -500000L;
    private final FrameReleaseTimer frameReleaseTimer;
    private AudioDecoder audioDecoder;
    private RenderCallback renderCallback;
    /**
     * A sentinel meaning not captured yet. The first positionUs seen is stored here, and start
     * does not reset it.
     */
    private long initialPositionUs = Long.MIN_VALUE + 1;
    private boolean hasRenderedFrame;
    private long lastRenderTimeUs;
    private long droppedFrames = 0;
    private long renderedFrames = 0;
    private long earlyFrames = 0;
    /**
     * State of the 300 ms window used by shouldForceRenderOutputBuffer: when the window opened,
     * and droppedFrames at that moment.
     */
    private long lastEarlyCheckTimeUs = -1;
    private long droppedAtCheck;
    private boolean started = false;
    private long lastAudioReportTimeUs = 0;
    /**
     * Reset by start and filled by the first renderBuffer call after it; earlyUs is measured from
     * this PTS.
     */
    private long firstPresentationTimeUs = -1;
    private long audioOffsetUs = 0;
    private static final long MIN_REPORT_DELAY_US = 300000;

    public AvSyncVideoRender(Context context) {
        frameReleaseTimer = new FrameReleaseTimer(context);
    }

    /**
     * Shows the buffer at once. lastRenderTimeUs comes from a millisecond clock, so it has only
     * millisecond precision.
     */
    private void renderFrame(MediaCodec mediaCodec, int bufferIndex) {
        ++renderedFrames;
        HiSightLog.verbose(TAG, "render frames : " + renderedFrames + ", dropframe : " +  droppedFrames + ", videoEarlyFrames : " + earlyFrames);
        mediaCodec.releaseOutputBuffer(bufferIndex, true);
        lastRenderTimeUs = SystemClock.elapsedRealtime() * 1000;
        markFirstRender();
    }

    @SuppressLint("ObsoleteSdkInt")
    private void renderFrameAtTime(MediaCodec mediaCodec, int bufferIndex, long releaseTimeNs) {
        ++earlyFrames;
        HiSightLog.verbose(TAG, "render frames = " + renderedFrames + ", dropframe = " +  droppedFrames + ", videoEarlyFrames = " + earlyFrames);
        // On API 20 and below the timed release overload is not used, so the frame is shown at
        // once and releaseTimeNs is ignored.
        if (Build.VERSION.SDK_INT <= 20) {
            mediaCodec.releaseOutputBuffer(bufferIndex, true);
        } else {
            mediaCodec.releaseOutputBuffer(bufferIndex, releaseTimeNs);
        }
        lastRenderTimeUs = SystemClock.elapsedRealtime() * 1000;
        markFirstRender();
    }

    /**
     * positionUs is the audio clock already shifted by renderBuffer. elapsedRealtimeUsValue is the
     * time at which that clock was read.
     */
    private void processOutputBuffer(MediaCodec mediaCodec, int bufferIndex,
                                     long positionUs, long elapsedRealtimeUsValue, long presentationTimeUs) {
        if (initialPositionUs == Long.MIN_VALUE + 1) {
            initialPositionUs = positionUs;
        }
        // With a negative clock or timestamp there is nothing to sync against, so the frame is
        // shown unsynced.
        if (positionUs < 0 || elapsedRealtimeUsValue < 0) {
            HiSightLog.error(TAG, "processOutputBuffer positionUs < 0 || elapsedRealtimeUs < 0 bufferPresentationTimeUs = " + presentationTimeUs);
            renderFrame(mediaCodec, bufferIndex);
            return;
        }
        // Positive means video is ahead of audio. PTS 2,000,000, first PTS 1,000,000 and position
        // 900,000 give earlyUs 100,000.
        long earlyUs = presentationTimeUs - firstPresentationTimeUs - positionUs;
        long elapsedRealTimeNowUs = SystemClock.elapsedRealtime() * 1000;
        HiSightLog.verbose(TAG, "presentationTimeUs = " + (presentationTimeUs - firstPresentationTimeUs) + ", positionUs = " + positionUs + ", earlyUs = " + earlyUs);
        // The first frame after construction is always shown, and a forced render bypasses the
        // early/late classification.
        if (!hasRenderedFrame || shouldForceRenderOutputBuffer(earlyUs,
                elapsedRealTimeNowUs - lastRenderTimeUs)) {
            HiSightLog.verbose(TAG, "processOutputBuffer shouldForceRenderOutputBuffer bufferPresentationTimeUs = " + presentationTimeUs);
            renderFrame(mediaCodec, bufferIndex);
        } else if (positionUs == initialPositionUs) {
            HiSightLog.verbose(TAG, "processOutputBuffer positionUs == initialPositionUs");
            renderFrame(mediaCodec, bufferIndex);
        } else {
            long elapsedSinceStartOfLoopUs = elapsedRealTimeNowUs - elapsedRealtimeUsValue;
            HiSightLog.verbose(TAG, "elapsedSinceStartOfLoopUs = " + elapsedSinceStartOfLoopUs + ", elapsedRealtimeNowUs = " + elapsedRealTimeNowUs + ", elapsedRealtimeUs = " + elapsedRealtimeUsValue);
            // Time spent since renderBuffer read the clock comes off the margin: 2,000 µs elapsed
            // turns 100,000 into 98,000.
            earlyUs -= elapsedSinceStartOfLoopUs;
            scheduleRelease(mediaCodec, bufferIndex, presentationTimeUs, earlyUs);
        }
    }

    /**
     * Returns true at once if a frame was dropped since the current 300 ms window opened.
     * Otherwise, or after the window expires and reopens, returns true only when the frame is more
     * than 100 ms late and more than 100 ms have passed since the last render. Example: window
     * opened with 5 drops, and 200 ms later there are 6, so the result is true.
     */
    private boolean shouldForceRenderOutputBuffer(long earlyUs, long elapsedSinceLastRenderUs) {
        long curTime = System.nanoTime() / 1000L;
        if (lastEarlyCheckTimeUs > 0 && curTime - lastEarlyCheckTimeUs <= 300000) {
            // is just check before 300ms.
            if (droppedFrames - droppedAtCheck >= 1) {
                // now force render a frame, for have dropped at least 1 frame in 300ms
                return true;
            }
        } else {
            // check condition : first time across the threshold check condition OR just over 300ms interval
            lastEarlyCheckTimeUs = curTime;
            droppedAtCheck = droppedFrames;
        }

        boolean isLate = isTooLate(earlyUs)
                && elapsedSinceLastRenderUs > 100000L;
        return isLate;
    }

    private void dropOutputBuffer(MediaCodec mediaCodec, int bufferIndex) {
        ++droppedFrames;
        HiSightLog.verbose(TAG, "render frames = " + renderedFrames + ", dropframe = " +  droppedFrames + ", videoEarlyFrames = " + earlyFrames);
        // Passing false returns the buffer to the codec without showing it.
        mediaCodec.releaseOutputBuffer(bufferIndex, false);
    }

    /**
     * Turns the relative earlyUs into an absolute nanoTime target; earlyUs 98,000 gives now +
     * 98,000,000 ns. The adjusted target from FrameReleaseTimer then serves as both the new early
     * margin and the release timestamp.
     */
    private void scheduleRelease(MediaCodec mediaCodec, int bufferIndex, long bufferPresentationTimeUs, long earlyUs) {
        long currentNanoTime = System.nanoTime();
        long unadjustedFrameReleaseTimeNs = currentNanoTime + earlyUs * 1000;
        long adjustedReleaseTimeNs = 0L;
        long uptimeTimeUs = bufferPresentationTimeUs;
        long startTimeNs = System.nanoTime();
        adjustedReleaseTimeNs = frameReleaseTimer.adjustReleaseTime(uptimeTimeUs, unadjustedFrameReleaseTimeNs);
        HiSightLog.verbose(TAG, "adjustReleaseTime cost time = " + ((System.nanoTime() - startTimeNs) / 1000L) + "Us");

        long adjustedEarlyUs = (adjustedReleaseTimeNs - currentNanoTime) / 1000;
        HiSightLog.verbose(TAG, "adjustedReleaseTimeNs = " + adjustedReleaseTimeNs + ",unadjustedFrameReleaseTimeNs = " + unadjustedFrameReleaseTimeNs + ", earlyUs = " + adjustedEarlyUs);
        handleEarlyBuffer(mediaCodec, bufferIndex,
                bufferPresentationTimeUs,
                adjustedEarlyUs,
                adjustedReleaseTimeNs);
    }

    /**
     * Ranges: below -500,000 µs, keyframe callback then drop; -500,000 to -100,001, drop; -100,000
     * to 149,999, render now; 150,000 or more, timed release. The very-late test must come first
     * because that range is inside the late range.
     */
    private void handleEarlyBuffer(MediaCodec mediaCodec, int bufferIndex,
                                   long bufferPresentationTimeUs, long earlyUs, long adjustedReleaseTimeNs) {
        if (shouldDropToKeyframe(earlyUs)) {
            HiSightLog.error(TAG, "processOutputBuffer shouldDropBuffersToKeyframe earlyUs = " + earlyUs + ", bufferPresentationTimeUs = " + bufferPresentationTimeUs);
            if (renderCallback != null) {
                renderCallback.onKeyframeDrop();
            }
        } else if (isLate(earlyUs)) {
            // Feedback only after more than 100 rendered frames and a drop ratio above 2%: 200
            // rendered with 5 dropped is 2.5%, which notifies.
            if (audioDecoder != null && renderedFrames > 100
                    && droppedFrames * 1.0 / renderedFrames > 0.02f) {
                // video delayed notify audio to update audio offset
                audioDecoder.onVideoDropped();
                if (renderCallback != null) {
                    renderCallback.onDelayChanged(false);
                }
            }
            HiSightLog.error(TAG, "processOutputBuffer shouldDropOutputBuffer earlyUs = " + earlyUs + ", bufferPresentationTimeUs = " + bufferPresentationTimeUs);
        } else if (earlyUs < 150000L) {
            renderFrame(mediaCodec, bufferIndex);
            HiSightLog.verbose(TAG, "processOutputBuffer earlyUs renderOutputBuffer bufferPresentationTimeUs = "+ bufferPresentationTimeUs);
            return;
        } else {
            HiSightLog.error(TAG, "processOutputBuffer should delay showing earlyUs = " + earlyUs + ", bufferPresentationTimeUs = " + bufferPresentationTimeUs);
            renderFrameAtTime(mediaCodec, bufferIndex, adjustedReleaseTimeNs);
            if (audioDecoder != null) {
                // video is too early, notify audio to update audio offset
                audioDecoder.onVideoDelayed();
            }
            if (renderCallback != null) {
                renderCallback.onDelayChanged(true);
            }
            return;
        }
        // Reached by both the very-late and the late branch; the other two branches return before
        // it.
        dropOutputBuffer(mediaCodec, bufferIndex);
    }

    private void markFirstRender() {
        if (!hasRenderedFrame) {
            hasRenderedFrame = true;
        }
    }

    private boolean isLate(long earlyUs) {
        return isTooLate(earlyUs);
    }

    private boolean shouldDropToKeyframe(long earlyUs) {
        return isVeryLate(earlyUs);
    }

    private static boolean isTooLate(long earlyUs) {
        return earlyUs < TOO_LATE_US;
    }

    private static boolean isVeryLate(long earlyUs) {
        return earlyUs < VERY_LATE_US;
    }

    /**
     * Repeated calls do nothing until stop. Clearing firstPresentationTimeUs makes the next
     * renderBuffer set a new reference frame; the frame counters are not reset.
     */
    public void start() {
        if (!started) {
            firstPresentationTimeUs = -1;
            started = true;
            frameReleaseTimer.start();
        }
    }

    /**
     * Subtracted from the audio position in renderBuffer, but only once the first audio frame time
     * is known.
     */
    public void setAudioOffsetUs(long offsetUs) {
        audioOffsetUs = offsetUs;
    }

    public void renderBuffer(MediaCodec mediaCodec, int bufferIndex, long bufferPresentationTimeUs,
                             long firstFramePresentationTimeUs) {
        long positionUs = audioDecoder.getPositionUs();
        long firstAudioFrameTimeUs = audioDecoder.getFirstFrameTimeUs();
        long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
        // Any value of 0 or less counts as unset, so a first-frame PTS of 0 is replaced again on
        // the next call.
        if (firstPresentationTimeUs <= 0) {
            firstPresentationTimeUs = firstFramePresentationTimeUs;
        }
        // While no first audio frame time is known, the raw audio position is used unshifted.
        if (firstAudioFrameTimeUs > 0) {
            // Video started before audio and this buffer still comes before the first audio frame,
            // so there is no audio to align against.
            if (firstFramePresentationTimeUs < firstAudioFrameTimeUs
                    && bufferPresentationTimeUs < firstAudioFrameTimeUs) {
                HiSightLog.error(TAG, "firstFramePresentationTimeUs < firstAudioFrameTimeUs");
                // no need check drop frame, render now
                renderFrame(mediaCodec, bufferIndex);
                return;
            } else if (firstAudioFrameTimeUs < firstFramePresentationTimeUs
                    && positionUs < firstFramePresentationTimeUs - firstAudioFrameTimeUs) {
                HiSightLog.error(TAG, "firstAudioFrameTimeUs < firstFramePresentationTimeUs");
                // no need check drop frame, render now
                renderFrame(mediaCodec, bufferIndex);
                return;
            } else {
                // Example: first audio 1,000,000, first video 1,200,000, position 300,000 and
                // offset 20,000 give 300,000 - 200,000 - 20,000 = 80,000.
                positionUs = positionUs + (firstAudioFrameTimeUs - firstFramePresentationTimeUs) - audioOffsetUs;
            }
        }

        processOutputBuffer(mediaCodec, bufferIndex, positionUs, elapsedRealtimeUs, bufferPresentationTimeUs);
    }

    public void setRenderCallback(RenderCallback callback) {
        renderCallback = callback;
    }

    public void setAudioDecoder(AudioDecoder audioDecoder) {
        this.audioDecoder = audioDecoder;
    }

    public void stop() {
        if (started) {
            started = false;
            frameReleaseTimer.stop();
        }
    }

    /**
     * At most one report per 300 ms, with a strict greater-than; reports in between are dropped,
     * not queued.
     */
    public void reportAudioPosition(long audioPositionUs) {
        long currentTimeUs = System.nanoTime() / 1000;
        if (audioDecoder != null && currentTimeUs - lastAudioReportTimeUs > MIN_REPORT_DELAY_US) {
            lastAudioReportTimeUs = currentTimeUs;
            audioDecoder.onAudioPosition(audioPositionUs);
        }
    }
}
