/*
 * Runs the same output loop as VideoFastDecoder, but installs no OnFrameRenderedListener and
 * creates no render thread, so base preparation is used unchanged. After a release it calls
 * recordFrameRelease rather than stamping the frame's info entry. Each path that completes an
 * iteration removes that frame's entry from frameRenderInfos by PTS, while an exception leaves the
 * loop without removing it.
 */
package com.huawei.hisight.hisight.media.decoder.avsync;

import android.media.MediaCodec;

import com.huawei.hisight.util.HiSightLog;
import com.huawei.hisight.hisight.CallbackManager;
import com.huawei.hisight.hisight.media.queue.FrameChannel;

public class VideoFastDecoderForLollipop extends VideoDecoderBase {

    public VideoFastDecoderForLollipop(FrameChannel frameChannel, AvSyncData avSyncData,
                                       AvSyncCallbackManager avSyncCallbackManager,
                                       final int surfaceWidth, CallbackManager callbackManager) {
        super(frameChannel, avSyncData, avSyncCallbackManager, surfaceWidth, callbackManager);
        HiSightLog.info("HiSight-M-VideoDecoderForL","VideoFastDecoderForLollipop out");
    }

    @Override
    protected void stopMediaCodec() {
        HiSightLog.info("HiSight-M-VideoDecoderForL","stopMediaCodec in");
        try {
            if (mediaCodec != null) {
                // reset returns the codec to its uninitialized state; a failure is only logged.
                mediaCodec.reset();
            } else {
                HiSightLog.error("HiSight-M-VideoDecoderForL","ERROR : stopMediaCodec, but MediaCodec is null");
            }
        } catch (IllegalStateException e) {
            String errorInfo = e.toString();
            HiSightLog.error("HiSight-M-VideoDecoderForL","ERROR : stopMediaCodec IllegalStateException : " + errorInfo);
        }
    }

    @Override
    protected void startRenderVideoFrame() {
        HiSightLog.info("HiSight-M-VideoDecoderForL","startRenderVideoFrame in");

        // The loop ends when isRunning clears, when the codec becomes null, or on the first codec
        // exception.
        while (isRunning) {
            if (mediaCodec == null) {
                return;
            }
            try {
                MediaCodec.BufferInfo mediaInfo = new MediaCodec.BufferInfo();
                // Waits up to 500 ms per attempt. -2 is INFO_OUTPUT_FORMAT_CHANGED; any other
                // negative value is only logged.
                int decoderStatus = mediaCodec.dequeueOutputBuffer(mediaInfo, 500000L);
                if (decoderStatus < 0) {
                    if (decoderStatus == -2) {
                        onOutputFormatChanged(mediaCodec.getOutputFormat());
                    } else {
                        HiSightLog.info("HiSight-M-VideoDecoderForL","Notice : unable to dequeueOutputBuffer");
                    }
                    // The removal is keyed on whatever PTS the BufferInfo holds at this point.
                    frameRenderInfos.remove(Long.valueOf(mediaInfo.presentationTimeUs));
                    continue;
                }

                if (isOutputBufferHandled(decoderStatus, mediaInfo)) {
                    HiSightLog.info("HiSight-M-VideoDecoderForL","Notice : unable to dequeueOutputBuffer");
                    frameRenderInfos.remove(Long.valueOf(mediaInfo.presentationTimeUs));
                    continue;
                }

                long timeStamp = mediaInfo.presentationTimeUs;
                long delayTime = getRenderDelayUs(timeStamp);
                // -1 from the base class means the buffer is released without rendering.
                if (delayTime == -1L) {
                    mediaCodec.releaseOutputBuffer(decoderStatus, false);
                    frameRenderInfos.remove(Long.valueOf(timeStamp));
                    onOutputBufferDone();
                    frameRenderInfos.remove(Long.valueOf(mediaInfo.presentationTimeUs));
                    continue;
                }

                // A delay of 10,000 µs with an offset of 5,000 µs gives now + 15,000,000 ns, then
                // the clamp keeps targets strictly increasing.
                long targetRenderTime = System.nanoTime() + delayTime * 1000L + renderOffsetTimeUs.get() * 1000L;
                // ensure render time is incremental and (minimal) increase by 1 nano second each time
                targetRenderTime = Math.max(targetRenderTime, lastReleaseTimeNs + 1);

                mediaCodec.releaseOutputBuffer(decoderStatus, targetRenderTime);
                HiSightLog.verbose("HiSight-M-VideoDecoderForL", "releaseOutputBuffer, index : " + decoderStatus + ", timeStamp : " + mediaInfo.presentationTimeUs + ", nanoTime(ns):" + System.nanoTime());

                lastReleaseTimeNs = targetRenderTime;
                // Receives the delay and the PTS before the frame's entry is removed below.
                recordFrameRelease(mediaInfo, delayTime, timeStamp);
                onOutputBufferDone();
                // Removing the entry after each handled buffer keeps the map from holding entries
                // for frames that are done.
                frameRenderInfos.remove(Long.valueOf(mediaInfo.presentationTimeUs));
            } catch (IllegalStateException | MediaCodec.CryptoException e) {
                String errorInfo = e.toString();
                HiSightLog.error("HiSight-M-VideoDecoderForL", "ERROR : startRenderVideoFrame mediaCodec Exception : " + errorInfo);
                break;
            }
        }
    }
}
