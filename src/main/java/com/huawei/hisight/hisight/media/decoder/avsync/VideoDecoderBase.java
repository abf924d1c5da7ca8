/*
 * Runs a MediaCodec video decoder on two threads that start launches. feedInput copies each
 * encoded frame from the frame channel into an input buffer and records its queue time, keyed by
 * timestamp. startRenderVideoFrame drains decoded buffers: it hands them to the AV-sync renderer
 * when one is set, or releases them itself after an order check. The shared frameRenderInfos map
 * links the two threads: the output side reads it to keep a smoothed decode time that goes back to
 * the channel, and reportFrameRendered removes each entry as it reports the frame to the AV-sync
 * data. start needs a prepared codec, a renderer set before start is started with it, and release
 * stops and then frees the codec.
 */
package com.huawei.hisight.hisight.media.decoder.avsync;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.HandlerThread;
import android.view.Surface;

import com.huawei.hisight.hisight.CallbackManager;
import com.huawei.hisight.hisight.media.MediaCallback;
import com.huawei.hisight.hisight.media.MediaFormats;
import com.huawei.hisight.hisight.media.queue.EncodedFrame;
import com.huawei.hisight.hisight.media.queue.FrameChannel;
import com.huawei.hisight.util.HiSightLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Decodes the video stream of a projection session onto a surface. One thread takes encoded frames
 * from the receive queue into the codec; another runs the output loop (startRenderVideoFrame,
 * which the subclasses pace and time). Rendered frames are reported to the AV-sync data and its
 * callbacks; the decoder's average time per frame goes back to the queue.
 */
public class VideoDecoderBase implements RenderCallback {
    private static final String TAG = "HiSight-M-VideoDecoder";

    protected MediaCodec mediaCodec;
    protected HandlerThread renderThread;
    /**
     * Passed with minSlowDownFactor to the AV-sync data for each reported frame; nothing in this
     * class assigns it.
     */
    protected int slowDownFactorLimit;
    protected long frameCountStartNs = -1;
    protected int framesInSecond;
    protected volatile boolean isRunning;
    /**
     * Not assigned in this class; recordFrameRelease uses it as both the target and the render
     * time.
     */
    protected long lastReleaseTimeNs;
    protected final AtomicLong renderOffsetTimeUs = new AtomicLong();
    /**
     * Keyed by presentation timestamp: the input thread adds an entry, the output side reads it,
     * and reportFrameRendered removes it, hence a concurrent map. Two frames with the same
     * timestamp share one entry, the later replacing the earlier.
     */
    protected final Map<Long, FrameRenderInfo> frameRenderInfos = new ConcurrentHashMap<>();
    /**
     * Raised only in recordFrameRelease; markFrameRendered logs only while it is still 0.
     */
    protected final AtomicLong renderedFrameCount = new AtomicLong();

    private final FrameChannel frameChannel;
    private final AvSyncData avSyncData;
    private final AvSyncCallbackManager avSyncCallbackManager;
    private final int channelId;
    private volatile MediaCallback mediaListener;
    private volatile AvSyncVideoRender videoRender;
    private int minSlowDownFactor;
    /**
     * First output timestamp since init, which the renderer gets as its base.
     */
    private long firstFramePtsUs = -1;
    /**
     * Highest timestamp shown so far when no renderer is set; older frames are dropped against it.
     */
    private long lastOutputPtsUs = -1;
    /**
     * Timestamp of the buffer last handled on the output thread; onOutputBufferDone uses it to
     * find the queue time.
     */
    private long currentPtsUs = -1;
    /**
     * Smoothed decode time in µs; 0 means no sample yet.
     */
    private long avgDecodeTimeUs;
    private Thread inputThread;
    private Thread outputThread;

    /**
     * The callback manager argument is not kept.
     */
    public VideoDecoderBase(FrameChannel frameChannel, AvSyncData avSyncData,
                            AvSyncCallbackManager avSyncCallbackManager, int channelId,
                            CallbackManager callbackManager) {
        this.frameChannel = frameChannel;
        this.avSyncData = avSyncData;
        this.avSyncCallbackManager = avSyncCallbackManager;
        this.channelId = channelId;
    }

    @Override
    public void init() {
        // Resets only per-session state; the codec and threads are left as they are.
        frameRenderInfos.clear();
        renderedFrameCount.set(0);
        frameCountStartNs = -1;
        framesInSecond = 0;
        firstFramePtsUs = -1;
        lastOutputPtsUs = -1;
        avgDecodeTimeUs = 0;
    }

    @Override
    public void setMediaListener(MediaCallback listener) {
        mediaListener = listener;
    }

    @Override
    public boolean prepare(Surface surface, MediaFormats formats, int minSlowDownFactor) {
        return prepareVideoDecoder(surface, formats, minSlowDownFactor);
    }

    /**
     * Configures a decoder for the negotiated codec and size, with the extra format keys of the
     * sink's capability, to draw on the surface.
     */
    public boolean prepareVideoDecoder(Surface surface, MediaFormats format, int minSlowDownFactor) {
        if (surface == null || format == null) {
            HiSightLog.error(TAG, "prepareVideoDecoder without surface or format");
            return false;
        }
        // Kept so that each reported frame carries it to the AV-sync data.
        this.minSlowDownFactor = minSlowDownFactor;
        try {
            // A codec from an earlier prepare is reused and configured again; if it is not in a
            // configurable state, configure throws IllegalStateException and this returns false.
            if (mediaCodec == null) {
                mediaCodec = MediaCodec.createDecoderByType(format.getVideoCodecType());
            }
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(format.getVideoCodecType(),
                    format.getVideoWidth(), format.getVideoHeight());
            if (format.getVideoFps() > 0) {
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, format.getVideoFps());
            }
            // Capability keys are applied after the basic ones, so a key they share with width,
            // height or frame rate replaces it.
            for (Map.Entry<String, Integer> e : format.getIntegerParams().entrySet()) {
                mediaFormat.setInteger(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, Long> e : format.getLongParams().entrySet()) {
                mediaFormat.setLong(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, Float> e : format.getFloatParams().entrySet()) {
                mediaFormat.setFloat(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : format.getStringParams().entrySet()) {
                mediaFormat.setString(e.getKey(), e.getValue());
            }
            mediaCodec.configure(mediaFormat, surface, null, format.getFlag());
            return true;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            HiSightLog.error(TAG, "ERROR : prepareVideoDecoder : " + e);
            return false;
        }
    }

    @Override
    public boolean start() {
        if (mediaCodec == null) {
            return false;
        }
        try {
            mediaCodec.start();
        } catch (IllegalStateException e) {
            HiSightLog.error(TAG, "ERROR : start : " + e);
            return false;
        }
        // Set before the threads start so neither loop exits at once, and the renderer is started
        // before any output can reach it.
        isRunning = true;
        AvSyncVideoRender render = videoRender;
        if (render != null) {
            render.start();
        }
        inputThread = new Thread(this::feedInput, "HiSightVideoInput-" + channelId);
        outputThread = new Thread(this::startRenderVideoFrame, "HiSightVideoOutput-" + channelId);
        inputThread.start();
        outputThread.start();
        return true;
    }

    @Override
    public void stop() {
        // Clearing isRunning ends both loops at their next check; each join waits at most one
        // second, and the codec is stopped after that either way.
        isRunning = false;
        join(inputThread);
        join(outputThread);
        inputThread = null;
        outputThread = null;
        stopMediaCodec();
        AvSyncVideoRender render = videoRender;
        if (render != null) {
            render.stop();
        }
        frameRenderInfos.clear();
    }

    private static void join(Thread thread) {
        // Skips joining the calling thread, e.g. when stop runs on the output loop, since that
        // join could only wait out the full second.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void release() {
        // Always stops first; after release, prepare must create a new codec.
        stop();
        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
        }
    }

    @Override
    public void setVideoRender(AvSyncVideoRender render) {
        videoRender = render;
        if (render != null) {
            // Registers this decoder with the renderer so it can call back through RenderCallback.
            render.setRenderCallback(this);
        }
    }

    @Override
    public void onKeyframeDrop() {
        HiSightLog.info(TAG, "drop to the next key frame");
        // Skipping ahead to the next key frame is left to the frame channel's release.
        frameChannel.release();
    }

    @Override
    public void onDelayChanged(boolean delayed) {
        HiSightLog.verbose(TAG, delayed ? "video early, held back" : "video late");
    }

    protected void stopMediaCodec() {
        try {
            if (mediaCodec != null) {
                mediaCodec.stop();
            }
        } catch (IllegalStateException e) {
            HiSightLog.error(TAG, "ERROR : stopMediaCodec : " + e);
        }
    }

    /** Takes frames from the queue (a null payload means none came) into the decoder. */
    private void feedInput() {
        while (isRunning) {
            // The channel may return null or an empty frame; the loop then calls it again straight
            // away.
            EncodedFrame frame = frameChannel.getFrameSink();
            byte[] payload = frame == null ? null : frame.getPayloads();
            if (payload == null) {
                continue;
            }
            try {
                int index = -1;
                // Retries 10 ms waits until a buffer frees up or the decoder stops, holding the
                // frame meanwhile.
                while (isRunning && index < 0) {
                    index = mediaCodec.dequeueInputBuffer(10000L);
                }
                // Reached only when stop came first; the held frame is not queued.
                if (index < 0) {
                    return;
                }
                ByteBuffer buffer = mediaCodec.getInputBuffer(index);
                buffer.clear();
                int size = Math.min(payload.length, buffer.remaining());
                buffer.put(payload, 0, size);
                // The queue time is stored before queueInputBuffer so the output side can find it
                // for this timestamp.
                frameRenderInfos.put(frame.getTimestamp(), new FrameRenderInfo(System.nanoTime()));
                // The frame's buffer flags are passed through to the codec.
                mediaCodec.queueInputBuffer(index, 0, size, frame.getTimestamp(), frame.getBufferInfoFlag());
            } catch (IllegalStateException e) {
                HiSightLog.error(TAG, "ERROR : feedInput : " + e);
                return;
            }
        }
    }

    /** The output loop: each decoded frame is shown at once. */
    protected void startRenderVideoFrame() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (isRunning && mediaCodec != null) {
            try {
                // A 500 ms timeout makes the loop recheck isRunning at least twice a second; other
                // negative codes just loop again.
                int index = mediaCodec.dequeueOutputBuffer(info, 500000L);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    onOutputFormatChanged(mediaCodec.getOutputFormat());
                } else if (index >= 0) {
                    // Without a renderer the buffer is shown when getRenderDelayUs is not negative
                    // and discarded otherwise.
                    if (!isOutputBufferHandled(index, info)) {
                        mediaCodec.releaseOutputBuffer(index, getRenderDelayUs(info.presentationTimeUs) >= 0);
                    }
                    // Runs for handled and unhandled buffers alike, using currentPtsUs as either
                    // path set it.
                    onOutputBufferDone();
                }
            } catch (IllegalStateException e) {
                HiSightLog.error(TAG, "ERROR : startRenderVideoFrame : " + e);
                return;
            }
        }
    }

    protected void onOutputFormatChanged(MediaFormat format) {
        HiSightLog.info(TAG, "output format " + format);
        MediaCallback listener = mediaListener;
        // The size is reported only when both width and height are present.
        if (listener != null && format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
            listener.notifySize(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
        }
    }

    /**
     * True when the AV-sync renderer took the buffer (it releases it itself against the audio
     * clock); false when the output loop releases it.
     */
    protected boolean isOutputBufferHandled(int index, MediaCodec.BufferInfo info) {
        // The first output timestamp is recorded even when no renderer is set.
        if (firstFramePtsUs < 0) {
            firstFramePtsUs = info.presentationTimeUs;
        }
        AvSyncVideoRender render = videoRender;
        if (render == null) {
            return false;
        }
        currentPtsUs = info.presentationTimeUs;
        // The renderer now owns this buffer index and must release it; the output loop does not
        // touch it again.
        render.renderBuffer(mediaCodec, index, info.presentationTimeUs, firstFramePtsUs);
        return true;
    }

    /**
     * How long to hold a decoded frame before it is shown, in µs: mirrored video is shown at once,
     * and a frame older than one already shown is dropped (-1).
     */
    protected long getRenderDelayUs(long presentationTimeUs) {
        currentPtsUs = presentationTimeUs;
        // Example: after 100000 was shown, 66000 returns -1 and is dropped, while 133000 becomes
        // the new last value; an equal timestamp is shown again.
        if (lastOutputPtsUs >= 0 && presentationTimeUs < lastOutputPtsUs) {
            return -1L;
        }
        lastOutputPtsUs = presentationTimeUs;
        return 0L;
    }

    /** A frame left the decoder: its decode time goes into the average the queue paces with. */
    protected void onOutputBufferDone() {
        // The entry stays in the map here; only reportFrameRendered removes it.
        FrameRenderInfo info = frameRenderInfos.get(currentPtsUs);
        if (info == null) {
            return;
        }
        long decodeUs = (System.nanoTime() - info.getQueuedTimeNs()) / 1000L;
        // Each new sample weighs 1/8; e.g. an average of 16000 and a 24000 µs frame give
        // (16000*7+24000)/8 = 17000.
        avgDecodeTimeUs = avgDecodeTimeUs == 0 ? decodeUs : (avgDecodeTimeUs * 7 + decodeUs) / 8;
        // The channel gets the updated average after every output frame.
        frameChannel.seekTo(avgDecodeTimeUs);
    }

    protected void markFrameRendered() {
        // Logs only until recordFrameRelease raises the count.
        if (renderedFrameCount.get() == 0) {
            HiSightLog.info(TAG, "first frame rendered");
        }
    }

    /** delayUs is when the frame reached the display relative to now (negative: already before). */
    protected void updateRenderDelay(long delayUs, long presentationTimeUs) {
        HiSightLog.verbose(TAG, "frame " + presentationTimeUs + " shown, delay " + delayUs + " us");
    }

    /**
     * A frame was shown at renderTimeNs: the AV-sync data takes it with the time it was released
     * for, and the AV-sync callbacks get the new video data.
     */
    protected void reportFrameRendered(long presentationTimeUs, long renderTimeNs) {
        FrameRenderInfo info = frameRenderInfos.remove(presentationTimeUs);
        // Prefers the target time recorded at release, if any, over the time the frame was shown;
        // e.g. a frame released for T but shown at T plus 4 ms keeps T as its release time.
        long releaseTimeNs = info != null && info.getTargetRenderTimeNs() > 0 ? info.getTargetRenderTimeNs() : renderTimeNs;
        avSyncData.updateVideoData(presentationTimeUs, releaseTimeNs, renderTimeNs, minSlowDownFactor, slowDownFactorLimit);
        // Both calls pass 1 as given; the event goes out only when data came back and a callback
        // manager exists.
        long[] data = avSyncData.getVideoData(1);
        if (data != null && avSyncCallbackManager != null) {
            avSyncCallbackManager.sendEvent(1, data);
        }
    }

    /** Without a render callback a released frame counts as shown at its release time. */
    protected void recordFrameRelease(MediaCodec.BufferInfo info, long delayUs, long presentationTimeUs) {
        FrameRenderInfo frameRenderInfo = frameRenderInfos.get(presentationTimeUs);
        if (frameRenderInfo != null) {
            // Records the call time now and lastReleaseTimeNs as the target, which
            // reportFrameRendered then picks as the release time.
            frameRenderInfo.setRenderTimes(System.nanoTime(), lastReleaseTimeNs);
        }
        renderedFrameCount.incrementAndGet();
        reportFrameRendered(presentationTimeUs, lastReleaseTimeNs);
    }

    protected void quitRenderThread() {
        if (renderThread != null) {
            // quitSafely lets already queued messages run before the looper ends.
            renderThread.quitSafely();
            renderThread = null;
        }
    }
}
