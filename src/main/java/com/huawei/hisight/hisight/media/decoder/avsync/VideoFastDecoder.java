/*
 * A video decoder that releases each decoded buffer with an explicit nanoTime render target and
 * tracks when frames actually reach the screen. prepareVideoDecoder runs the base preparation and
 * then installs an OnFrameRenderedListener on a separate render HandlerThread.
 * startRenderVideoFrame loops on the decode side: it dequeues a buffer, handles format changes,
 * asks the base class for a delay, and drops the buffer or schedules its release. Listener
 * callbacks run on the render thread while the loop runs on its caller's thread, so the base-class
 * state they both touch is shared across threads.
 */
package com.huawei.hisight.hisight.media.decoder.avsync;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.huawei.hisight.util.HiSightLog;
import com.huawei.hisight.hisight.CallbackManager;
import com.huawei.hisight.hisight.media.MediaFormats;
import com.huawei.hisight.hisight.media.queue.FrameChannel;

public class VideoFastDecoder extends VideoDecoderBase {

    /**
     * renderTimeNs is the nanoTime at which the frame was rendered. The frame is already on screen
     * when this runs, so the delay passed to updateRenderDelay is normally zero or negative.
     */
    private final MediaCodec.OnFrameRenderedListener frameRenderedListener = new MediaCodec.OnFrameRenderedListener() {

        @Override
        public void onFrameRendered(MediaCodec codec, long presentationTimeUs, long renderTimeNs) {

            HiSightLog.verbose("HiSight-M-DecoderFast", "onFrameRendered, Vcts : " + presentationTimeUs + ", FrameRenderTime(ns):" + renderTimeNs);
            markFrameRendered();

            updateRenderDelay((renderTimeNs - System.nanoTime()) / 1000L, presentationTimeUs);
            renderedFrameCount.incrementAndGet();
            reportFrameRendered(presentationTimeUs, renderTimeNs);
            countRenderedFrame(renderTimeNs);
        }
    };

    public VideoFastDecoder(FrameChannel frameChannel, AvSyncData avSyncData, AvSyncCallbackManager avSyncCallbackManager,
                            final int surfaceWidth, CallbackManager callbackManager) {
        super(frameChannel, avSyncData, avSyncCallbackManager, surfaceWidth, callbackManager);
        HiSightLog.info("HiSight-M-DecoderFast", "VideoFastDecoder out");
    }

    /**
     * Counts rendered frames in one-second windows measured by render timestamps, with -1 meaning
     * no window has opened yet. The frame that reaches the one-second mark logs the count and
     * starts a new window at 1, since that frame itself is counted.
     */
    private void countRenderedFrame(long renderNs) {
        if (frameCountStartNs == -1) {
            frameCountStartNs = renderNs;
        }
        if (renderNs - frameCountStartNs >= 1000000000) {
            HiSightLog.info("HiSight-M-DecoderFast", "We have rendered " + framesInSecond + " frames to surface, nanoTime is " + renderNs);
            frameCountStartNs = renderNs;
            framesInSecond = 1;
        } else {
            framesInSecond++;
        }
    }

    /**
     * The frame rate is read from the format before the base result is checked. A failed base
     * preparation returns false before any listener is installed.
     */
    @Override
    public boolean prepareVideoDecoder(Surface surface, MediaFormats format, int minSlowDownFactor) {
        boolean ret;
        int maxSlowDownFactor;
        String errorInfo;

        ret = super.prepareVideoDecoder(surface, format, minSlowDownFactor);
        maxSlowDownFactor = format.getVideoFps();
        if (ret == false) {
            return false;
        }

        // Twice the stream frame rate: 30 fps gives 60.
        slowDownFactorLimit = maxSlowDownFactor << 1;
        try {
            // The render thread is created once and reused across prepares, but each prepare
            // installs a new Handler on it.
            if (renderThread == null) {
                renderThread = new HandlerThread("HiSightRenderHandler");
                renderThread.start();
            }

            Handler handler = new Handler(renderThread.getLooper());
            // setOnFrameRenderedListener needs API 23 or later.
            mediaCodec.setOnFrameRenderedListener(frameRenderedListener, handler);
            return true;
        } catch (IllegalThreadStateException e) {
            errorInfo = e.toString();
            HiSightLog.error("HiSight-M-DecoderFast","ERROR : prepareVideoDecoder, IllegalThreadStateException : " + errorInfo);
        } catch (IllegalStateException e) {
            errorInfo = e.toString();
            HiSightLog.error("HiSight-M-DecoderFast","ERROR : prepareVideoDecoder, IllegalStateException : " + errorInfo);
        }
        return false;
    }

    @Override
    public void release() {
        // The base release runs before the render thread stops.
        super.release();
        quitRenderThread();
    }

    @Override
    protected void stopMediaCodec() {
        HiSightLog.info("HiSight-M-DecoderFast","stopMediaCodec in");
        try {
            if (mediaCodec != null) {
                // reset returns the codec to its uninitialized state; a failure is only logged.
                mediaCodec.reset();
            } else {
                HiSightLog.error("HiSight-M-DecoderFast","ERROR : stopMediaCodec, but MediaCodec is null");
            }
        } catch (IllegalStateException e) {
            String errorInfo = e.toString();
            HiSightLog.error("HiSight-M-DecoderFast","ERROR : stopMediaCodec IllegalStateException : " + errorInfo);
        }
    }

    @Override
    protected void startRenderVideoFrame() {
        HiSightLog.info("HiSight-M-DecoderFast", "startRenderVideoFrame in");

        // The loop ends when isRunning clears, when the codec becomes null, or on the first codec
        // exception.
        while (isRunning) {
            if (mediaCodec == null) {
                return;
            }
            try {
                MediaCodec.BufferInfo mediaInfo = new MediaCodec.BufferInfo();
                // Waits up to 500 ms. -2 is INFO_OUTPUT_FORMAT_CHANGED; any other negative value,
                // such as a timeout, is only logged before the loop tries again.
                int decoderStatus = mediaCodec.dequeueOutputBuffer(mediaInfo, 500000L);
                if (decoderStatus < 0) {
                    if (decoderStatus == -2) {
                        onOutputFormatChanged(mediaCodec.getOutputFormat());
                        continue;
                    } else {
                        HiSightLog.info("HiSight-M-DecoderFast","Notice : unable to dequeueOutputBuffer");
                        continue;
                    }
                }

                // A true result skips the rest of this iteration for this buffer.
                if (isOutputBufferHandled(decoderStatus, mediaInfo)) {
                    HiSightLog.info("HiSight-M-DecoderFast","Notice : unable to dequeueOutputBuffer");
                    continue;
                }

                long timeStamp = mediaInfo.presentationTimeUs;
                long delayTime = getRenderDelayUs(timeStamp);
                // -1 from the base class means drop: the buffer goes back unrendered and its info
                // entry is removed.
                if (delayTime == -1L) {
                    mediaCodec.releaseOutputBuffer(decoderStatus, false);
                    frameRenderInfos.remove(Long.valueOf(timeStamp));
                    onOutputBufferDone();
                    continue;
                }

                // A delay of 10,000 µs with an offset of 5,000 µs gives now + 15,000,000 ns.
                long targetRenderTime = System.nanoTime() + delayTime * 1000L + renderOffsetTimeUs.get() * 1000L;
                // ensure render time is incremental and (minimal) increase by 1 nano second each time
                targetRenderTime = Math.max(targetRenderTime, lastReleaseTimeNs + 1);

                // With the clamp, a computed target of now + 15 ms after a previous target of now
                // + 20 ms becomes now + 20 ms + 1 ns.
                mediaCodec.releaseOutputBuffer(decoderStatus, targetRenderTime);
                HiSightLog.verbose("HiSight-M-DecoderFast", "releaseOutputBuffer, index : " + decoderStatus + ", timeStamp : " + mediaInfo.presentationTimeUs + ", nanoTime(ns):" + System.nanoTime());
                lastReleaseTimeNs = targetRenderTime;
                // If there is an entry for this PTS, it gets the enqueue time and the target time;
                // a missing entry is skipped.
                RenderCallback.FrameRenderInfo frameRenderInfo = frameRenderInfos.get(timeStamp);
                if (frameRenderInfo != null) {
                    frameRenderInfo.setRenderTimes(System.nanoTime(), targetRenderTime);
                    frameRenderInfos.put(timeStamp, frameRenderInfo);
                }
                onOutputBufferDone();
            } catch (IllegalStateException | MediaCodec.CryptoException e) {
                String errorInfo = e.toString();
                HiSightLog.error("HiSight-M-DecoderFast", "ERROR : startRenderVideoFrame mediaCodec Exception : " + errorInfo);
                break;
            }
        }
    }
}
