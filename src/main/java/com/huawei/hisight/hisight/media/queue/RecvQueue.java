/*
 * Buffers encoded audio or video frames between a receiving thread and a decoding thread.
 * sendFrame adds frames and getFrameSink takes them, and both synchronize on one lock that is also
 * used for wait and notify. A take on an empty queue waits up to 500 ms and then returns a shared
 * empty frame instead of blocking. Video puts are paced against RTP timestamps, and when the
 * backlog grows too long the queue drops back to a key frame; audio takes discard the whole
 * backlog in that case. In the caching mode set by configureTimestampMode, takes are held until
 * the buffered duration reaches a target and are then spaced by frame timestamps, with a peer
 * FrameChannel set through setCallback kept informed.
 */
package com.huawei.hisight.hisight.media.queue;

import android.annotation.SuppressLint;

import com.huawei.hisight.util.HiSightLog;

import java.util.ArrayList;

public class RecvQueue implements FrameChannel {
    /**
     * Shared sentinel returned by every take that has no frame to give: null payload, timestamp
     * -1, not a key frame.
     */
    private static final EncodedFrame emptyFrame = new EncodedFrame(null, -1L, false);
    private final ArrayList<EncodedFrame> frameList;
    private final boolean isAudio;
    /**
     * Peer channel that is told about drops and caching changes, and whose adjustTimestamp sets
     * the pacing of audio takes.
     */
    private FrameChannel listener;
    /**
     * Wall-clock and RTP anchors from the previous put, both in microseconds; a zero in either
     * means no previous frame, so the next put only re-anchors.
     */
    private long lastSysTimeUs = 0L;
    private long lastRtpTimestamp = 0L;
    /**
     * Total media time skipped by release(), summed across calls.
     */
    private long latencyUs = 0L;
    private final Object lock = new Object();
    /**
     * Allows paceVideoFrame to sleep; re-evaluated about once a second from the arrival rate and
     * decoder time, and can also be forced by setEnabled.
     */
    private boolean receiverSpeedEnabled = false;
    /**
     * Start time and frame count of the current one-second window used to measure the video
     * arrival rate.
     */
    private long rateWindowStartUs = 0;
    private long rateWindowFrames = 0;
    private long avgDecoderTimeUs = 0;
    /**
     * Per-frame arrival interval below which frames count as arriving faster than the frame rate,
     * set at 1.1 times the nominal rate.
     */
    private long frameIntervalThresholdUs = 0;
    /**
     * True while takes are held back until the buffered duration reaches cacheTargetUs.
     */
    private boolean caching = false;
    private long cacheTargetUs = 0;
    /**
     * Buffered-duration ceiling: above it, video drops back to a key frame on arrival and audio
     * discards its backlog.
     */
    private long maxCacheUs;
    /**
     * Time of the last unstable-network event that reset the cache target; events more than 300 s
     * apart start again from 150 ms.
     */
    private long lastUnstableTimeUs = 0;
    /**
     * Time of the previous paced return from a take; waitPacing measures the next gap from it.
     */
    private long lastWaitEndUs = 0;
    /**
     * Caching mode switch set by configureTimestampMode; when false, caching, holding and take
     * pacing are all skipped.
     */
    private boolean cacheRequested = false;
    private long frameIntervalUs = 0;
    /**
     * Timestamp of the last put video frame, and the gap to the one before it, which
     * checkUnstableNetwork uses.
     */
    private long lastTimestamp = 0;
    /**
     * Timestamp of the last taken frame, used to space takes; stop() sets it to the last discarded
     * frame so the gap runs on across a drop.
     */
    private long lastTakenTimestamp = 0;
    private long frameRate;
    private final long audioSampleRate;
    /**
     * Set after a put audio frame has flag bit 1; the next frame without that bit is then dropped.
     */
    private boolean silentAudioPending = false;
    private boolean audioCacheStartPending = false;
    /**
     * Set by stop(); while it is set, video takes are spaced by one nominal frame interval instead
     * of by the timestamp gap.
     */
    private boolean resyncPending = false;
    private int triggerScene = 0;

    public RecvQueue(boolean isAudio, int frameRate, int audioSampleRate) {
        HiSightLog.debug("HiSight-M-RecvQueue", "RecvQueue Constructor in");
        this.isAudio = isAudio;
        this.frameRate = frameRate;
        this.audioSampleRate = audioSampleRate;
        if (this.frameRate > 0) {
            // Example: 30 fps gives 1000000 / 33.0, which is 30303 us.
            this.frameIntervalThresholdUs = (long) (1000000 / (this.frameRate * 1.1));
        }
        this.frameList = new ArrayList<>(200);
        // cacheRequested is still false here, so the limit is 600 ms for audio and 150 ms for
        // video until configureTimestampMode changes it.
        if (this.cacheRequested) {
            this.maxCacheUs = 2000 * 1000;
        } else if (isAudio) {
            this.maxCacheUs = 600 * 1000;
        } else {
            this.maxCacheUs = 150 * 1000;
        }
    }

    private void paceVideoFrame(long recvTimestampUs, long rtpTimestamp) throws InterruptedException {
        HiSightLog.verbose("HiSight-M-RecvQueue",
                "putVideoFrame recv delayUs = " + ((System.nanoTime() / 1000) - recvTimestampUs));
        // The first call only opens the window; later calls count frames until one second has
        // passed, then judge the rate and open a new window.
        if (this.rateWindowStartUs <= 0) {
            this.rateWindowStartUs = System.nanoTime() / 1000;
            this.rateWindowFrames++;
        } else {
            this.rateWindowFrames++;
            long elapsedUs = (System.nanoTime() / 1000) - this.rateWindowStartUs;
            if (elapsedUs >= 1000000) {
                long perFrameUs = elapsedUs / this.rateWindowFrames;
                HiSightLog.verbose("HiSight-M-RecvQueue",
                        "putVideoFrame perFrameUs = " + perFrameUs + ", avgVideoDecoderTimeUs = "
                                + this.avgDecoderTimeUs);
                // Sleeping is allowed only if frames arrive faster than the threshold and the
                // reported decoder time is between 1 and 30 ms.
                this.receiverSpeedEnabled = perFrameUs <= this.frameIntervalThresholdUs && this.avgDecoderTimeUs <= 30000 && this.avgDecoderTimeUs > 0;
                this.rateWindowStartUs = System.nanoTime() / 1000;
                this.rateWindowFrames = 0;
            }
        }
        if (this.lastSysTimeUs > 0 && this.lastRtpTimestamp > 0) {
            // Wall time minus RTP time since the previous frame; a negative value means this frame
            // came in earlier than its timestamp spacing.
            long diffUs = ((System.nanoTime() / 1000) - this.lastSysTimeUs) - (rtpTimestamp - this.lastRtpTimestamp);
            this.lastRtpTimestamp = rtpTimestamp;
            this.lastSysTimeUs = System.nanoTime() / 1000;
            if (!this.cacheRequested && this.receiverSpeedEnabled && diffUs < 0) {
                HiSightLog.verbose("HiSight-M-RecvQueue", "putVideoFrame diff = " + diffUs + " Us");
                // Sleeps to restore that spacing, capped at 30 ms: a diff of -12500 us gives 1 +
                // 12 = 13 ms. This runs under the lock, so takes wait for it too.
                long sleepMs = 1 + (-diffUs / 1000);
                if (sleepMs > 30) {
                    sleepMs = 30;
                }
                Thread.sleep(sleepMs);
            }
        } else {
            this.lastRtpTimestamp = rtpTimestamp;
            this.lastSysTimeUs = System.nanoTime() / 1000;
        }
    }

    // Checks the NAL header for H.264 IDR/SPS or HEVC IRAP/VPS/SPS/PPS units
    private boolean isKeyFrame(byte frameHeader) {
        // The low four bits are checked as an H.264 type and bits 1 to 6 as an HEVC type. If
        // either equals 1 the unit is a plain slice. For example, 0x65 gives H.264 type 5 and
        // counts as key, and 0x26 gives HEVC type 19 and counts as key.
        int nalType = frameHeader & 0x0f;
        int hevcType = (frameHeader & 0x7e) >> 1;
        if (nalType != 1 && hevcType != 1) {
            if (nalType == 5 || nalType == 7) {
                return true;
            }
            switch (hevcType) {
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                    return true;
                default:
                    switch (hevcType) {
                        case 32:
                        case 33:
                        case 34:
                            return true;
                        default:
                            return false;
                    }
            }
        }
        return false;
    }

    private int putVideoFrame(EncodedFrame frame) {
        int dropCounter;
        long netDelayUs = frame.getNetDelayUs();
        if (netDelayUs > 50000) {
            HiSightLog.warn("HiSight-M-RecvQueue", "putVideoFrame net delayUs = " + netDelayUs);
        }
        synchronized (this.lock) {
            byte[] payloads = frame.getPayloads();
            // The type byte is the fifth byte, after a four-byte prefix, so shorter payloads are
            // rejected with result 1.
            if (payloads == null || payloads.length <= 4) {
                HiSightLog.error("HiSight-M-RecvQueue", "ERROR : putVideoFrame with illegal byte array");
                return 1;
            }
            boolean isKeyFrame = isKeyFrame(payloads[4]);
            if (isKeyFrame) {
                // Queue length when a key frame arrives; this is returned only if the buffer still
                // holds more than 150 ms after the add.
                dropCounter = this.frameList.size();
                long cacheTimeUs = getCacheTimeUs();
                HiSightLog.debug("HiSight-M-RecvQueue",
                        "recv Key Frame, current RecvQueueSize is : " + dropCounter + ", CacheTimeUs is : " + cacheTimeUs);
                // Too much backlog: stop() empties the queue so this key frame becomes the head,
                // flag bit 1 marks it as a restart point, and the peer is told to release its own
                // backlog.
                if (cacheTimeUs > this.maxCacheUs) {
                    HiSightLog.verbose("HiSight-M-RecvQueue",
                            "dropFrame, current RecvQueueSize is : " + dropCounter + ", CacheTimeUs is : " + cacheTimeUs);
                    stop();
                    frame.setFlag(frame.getFlag() | 1);
                    if (this.listener != null) {
                        this.listener.release();
                    }
                }
            } else {
                dropCounter = 0;
            }
            // Gap between this frame's timestamp and the previous put's timestamp, used later by
            // checkUnstableNetwork.
            this.frameIntervalUs = frame.getTimestamp() - this.lastTimestamp;
            this.lastTimestamp = frame.getTimestamp();
            try {
                paceVideoFrame(frame.getRecvTimestamp(), frame.getRtpTimestamp());
                frame.setKeyFrame(isKeyFrame);
                this.frameList.add(frame);
                long cacheTimeUs2 = getCacheTimeUs();
                HiSightLog.verbose("HiSight-M-RecvQueue",
                        "putVideoFrame done, timestamp = " + frame.getTimestamp() + ", size = "
                                + frame.getPayloads().length + ", net delayUs = " + netDelayUs
                                + ", decrypt timeUs = " + frame.getDecryptTimeUs()
                                + ", MediaCodecBufferInfoFlag = " + frame.getBufferInfoFlag()
                                + ", RecvQueueSize = " + this.frameList.size() + ", CacheTimeUs = " + cacheTimeUs2);
                // Wakes a take that is waiting on the empty queue.
                this.lock.notifyAll();
                if (cacheTimeUs2 <= 150000) {
                    dropCounter = 0;
                }
                return dropCounter;
            } catch (InterruptedException e) {
                HiSightLog.error("HiSight-M-RecvQueue", "ERROR : putVideoFrame InterruptedException : " + e.toString());
                this.lock.notifyAll();
                return 1;
            }
        }
    }

    private void paceAudioFrame(long recvTimestampUs, long rtpTimestamp) {
        HiSightLog.verbose("HiSight-M-RecvQueue",
                "putAudioFrame recv delayUs = " + ((System.nanoTime() / 1000) - recvTimestampUs));
        // Only keeps the wall-clock and RTP anchors up to date and logs the drift; audio puts
        // never sleep.
        if (this.lastSysTimeUs > 0 && this.lastRtpTimestamp > 0) {
            long diffUs = ((System.nanoTime() / 1000) - this.lastSysTimeUs) - (rtpTimestamp - this.lastRtpTimestamp);
            this.lastRtpTimestamp = rtpTimestamp;
            this.lastSysTimeUs = System.nanoTime() / 1000;
            HiSightLog.verbose("HiSight-M-RecvQueue", "putAudioFrame diff = " + diffUs + " Us");
            return;
        }
        this.lastRtpTimestamp = rtpTimestamp;
        this.lastSysTimeUs = System.nanoTime() / 1000;
    }

    private int putAudioFrame(EncodedFrame frame) {
        long netDelayUs = frame.getNetDelayUs();
        if (netDelayUs > 50000) {
            HiSightLog.error("HiSight-M-RecvQueue", "putAudioFrame net delayUs = " + netDelayUs);
        }
        synchronized (this.lock) {
            paceAudioFrame(frame.getRecvTimestamp(), frame.getRtpTimestamp());
            // One unflagged frame after a flagged one is dropped and disarms the check; frames
            // that keep flag bit 1 are all kept.
            if (this.silentAudioPending && (frame.getFlag() & 1) == 0) {
                HiSightLog.verbose("HiSight-M-RecvQueue", "ignore silent audio frame");
                this.silentAudioPending = false;
                return 0;
            }
            this.silentAudioPending = (frame.getFlag() & 1) != 0;
            this.frameList.add(frame);
            HiSightLog.verbose("HiSight-M-RecvQueue",
                    "putAudioFrame done, timestamp = " + frame.getTimestamp() + ", size = " + frame.getPayloads().length
                            + ", net delayUs = " + netDelayUs + ", decrypt timeUs = " + frame.getDecryptTimeUs()
                            + ", RecvQueueSize = " + this.frameList.size() + ", CacheTimeUs = " + getCacheTimeUs());
            this.lock.notifyAll();
            return 0;
        }
    }

    private void waitPacing(long waitTimeUs) {
        try {
            HiSightLog.verbose("HiSight-M-RecvQueue",
                    (this.isAudio ? "audio" : "video") + " waiting start waitTimeUs = " + waitTimeUs);
            long nowUs = System.nanoTime() / 1000;
            // If the gap since the last paced return has already passed, returns at once;
            // otherwise sleeps the rest, rounded up by 1 ms. Example: 33333 us wanted, 10000 us
            // elapsed, sleep 24 ms.
            if (nowUs - this.lastWaitEndUs >= waitTimeUs) {
                this.lastWaitEndUs = nowUs;
            } else {
                // An interrupt cuts the sleep short, and lastWaitEndUs then keeps its older value.
                Thread.sleep(1 + ((waitTimeUs - (nowUs - this.lastWaitEndUs)) / 1000));
                this.lastWaitEndUs = System.nanoTime() / 1000;
            }
            HiSightLog.verbose("HiSight-M-RecvQueue", (this.isAudio ? "audio" : "video") + " waiting end");
        } catch (InterruptedException e) {
            HiSightLog.verbose("HiSight-M-RecvQueue", (this.isAudio ? "audio" : "video") + " waiting end");
        }
    }

    private void checkUnstableNetwork(long recvTimestampUs, long rtpTimestamp) {
        if (!this.cacheRequested) {
            return;
        }
        // The two arguments are the clock before and after the take's 500 ms wait, so this tests
        // whether the wait lasted more than 120 ms.
        if (rtpTimestamp - recvTimestampUs > 120000) {
            // An empty queue or a last put gap above 66666 us (about 15 fps) counts as no video,
            // not as an unstable network.
            if (this.frameList.isEmpty() || this.frameIntervalUs > 66666) {
                HiSightLog.error("HiSight-M-RecvQueue", "ignore : long time none video");
                return;
            }
            if (rtpTimestamp - this.lastUnstableTimeUs > 300000000) {
                this.lastUnstableTimeUs = rtpTimestamp;
                this.cacheTargetUs = 150000;
                HiSightLog.error("HiSight-M-RecvQueue", "UnStable interval timeUs > 300000000");
            }
            this.caching = true;
            // In trigger scene 1 the target grows by 400 ms per event up to a 1 s cap, for example
            // 150 ms, then 550, then 950, then 1000.
            if (this.triggerScene == 1 && this.cacheTargetUs < 1000000) {
                this.cacheTargetUs += 400 * 1000;
            }
            if (this.cacheTargetUs > 1000000) {
                this.cacheTargetUs = 1000000;
            }
            HiSightLog.error("HiSight-M-RecvQueue", "mIsNeedCaching true");
        }
    }

    private EncodedFrame takeVideoFrame() {
        EncodedFrame nextFrame;
        long waitTimeUs = 0;
        boolean shouldWait = false;
        synchronized (this.lock) {
            try {
                // The caching hold returns an empty frame so the caller retries once enough is
                // buffered.
                if (handleCaching()) {
                    return emptyFrame;
                }
                if (this.frameList.isEmpty()) {
                    long nowUs = System.nanoTime() / 1000;
                    // Returns empty even if a put wakes the wait; the caller's next take gets the
                    // frame.
                    this.lock.wait(500);
                    checkUnstableNetwork(nowUs, System.nanoTime() / 1000);
                    return emptyFrame;
                }
                HiSightLog.verbose("HiSight-M-RecvQueue",
                        "takeVideoFrame in, RecvQueueSize is " + this.frameList.size() + ", CacheTimeUs is "
                                + getCacheTimeUs());
                nextFrame = this.frameList.remove(0);
                // The wait is the timestamp gap from the previous taken frame, except for restart
                // frames with flag bit 1 and for the first frame, which get no gap.
                if (this.lastTakenTimestamp > 0 && (nextFrame.getFlag() & 1) == 0) {
                    waitTimeUs = nextFrame.getTimestamp() - this.lastTakenTimestamp;
                } else if (this.lastTakenTimestamp <= 0) {
                    this.resyncPending = false;
                }
                if (this.resyncPending) {
                    if (waitTimeUs > 500000) {
                        this.resyncPending = false;
                    }
                    // During resync a take waits one nominal interval, for example 33333 us at 30
                    // fps; a gap above 500 ms ends resync after this frame.
                    waitTimeUs = 1000000 / this.frameRate;
                }
                this.lastTakenTimestamp = nextFrame.getTimestamp();
                long cacheTimeUs = getCacheTimeUs();
                // Pacing applies only in caching mode while more frames wait and the buffered time
                // is at or below target; otherwise takes return at decode speed.
                if (this.cacheRequested && !this.frameList.isEmpty() && cacheTimeUs <= this.cacheTargetUs) {
                    shouldWait = true;
                }
            } catch (InterruptedException e) {
                HiSightLog.error("HiSight-M-RecvQueue",
                        "ERROR : takeVideoFrame InterruptedException : " + e.toString());
                nextFrame = emptyFrame;
            }
        }
        // Pacing runs outside the lock so puts can go on while the take sleeps.
        if (shouldWait) {
            waitPacing(waitTimeUs);
        } else {
            // Restarts the pacing clock so a later paced take measures its gap from this return.
            this.lastWaitEndUs = System.nanoTime() / 1000;
        }
        return nextFrame;
    }

    private EncodedFrame takeAudioFrame() {
        EncodedFrame frame;
        long waitUs = 0;
        long audioWaitUs;
        synchronized (this.lock) {
            if (isAudioHeld()) {
                return emptyFrame;
            }
            if (this.frameList.isEmpty()) {
                try {
                    this.lock.wait(500);
                    return emptyFrame;
                } catch (InterruptedException e) {
                    HiSightLog.error("HiSight-M-RecvQueue", "ERROR : AudioFrameBuffer InterruptedException : " + e.toString());
                    return emptyFrame;
                }
            } else {
                long cacheTimeUs = getCacheTimeUs();
                // Audio backlog over the limit: release() discards all queued audio, adds its
                // duration to latencyUs, and this take returns empty.
                if (cacheTimeUs > this.maxCacheUs) {
                    release();
                    return emptyFrame;
                }
                HiSightLog.verbose("HiSight-M-RecvQueue",
                        "takeAudioFrame in, RecvQueueSize is " + this.frameList.size()
                                + ", CacheTimeUs is " + cacheTimeUs);
                frame = this.frameList.remove(0);
                // Headroom left below maxCacheUs; a pacing wait must be shorter than this.
                audioWaitUs = this.listener != null && this.cacheRequested ? getAudioWaitUs() : 0;
            }
        }
        FrameChannel callback = this.listener;
        if (callback != null && this.cacheRequested) {
            // Wait derived from the peer's adjustTimestamp for this frame's timestamp, less 50 ms.
            waitUs = callback.adjustTimestamp(frame.getTimestamp()) - 50000;
        }
        // Pacing happens only for waits between 30 ms and the headroom. lastWaitEndUs is set to
        // now first, so waitPacing sleeps the full wait (80000 us gives about 81 ms), and flag bit
        // 2 marks the frame as delayed.
        if (waitUs > 30000 && waitUs < audioWaitUs) {
            this.lastWaitEndUs = System.nanoTime() / 1000;
            waitPacing(waitUs);
            frame.setFlag(frame.getFlag() | 2);
        }
        return frame;
    }

    private boolean handleCaching() {
        if (!this.cacheRequested) {
            return false;
        }
        if (!this.caching) {
            return false;
        }
        // While below target the take is held; a video queue also tells the peer to start caching
        // toward the same target.
        if (getCacheTimeUs() < this.cacheTargetUs) {
            try {
                if (!this.isAudio && this.listener != null) {
                    this.listener.configureTimestamp(true, this.cacheTargetUs);
                }
                this.lock.wait(500);
                return true;
            } catch (InterruptedException e) {
                return true;
            }
        } else {
            HiSightLog.info("HiSight-M-RecvQueue", "mIsCaching false");
            // The target is reached, so caching ends and a video queue tells the peer to stop
            // caching.
            this.caching = false;
            if (!this.isAudio && this.listener != null) {
                this.listener.configureTimestamp(false, this.cacheTargetUs);
                return false;
            }
        }
        return false;
    }

    private boolean hasSilentAudio() {
        for (EncodedFrame frame : this.frameList) {
            if ((frame.getFlag() & 1) != 0) {
                HiSightLog.info("HiSight-M-RecvQueue", "have audio silent");
                return true;
            }
        }
        return false;
    }

    private boolean isAudioHeld() {
        if (!this.cacheRequested) {
            return false;
        }
        // Audio is held only while caching is on, the buffer is below target and no frame with
        // flag bit 1 is queued.
        if (!this.caching || hasSilentAudio() || getCacheTimeUs() >= this.cacheTargetUs) {
            return false;
        }
        // On the first hold after caching is requested, the head frame gets flag bit 2 once.
        if (this.audioCacheStartPending && !this.frameList.isEmpty()) {
            this.audioCacheStartPending = false;
            EncodedFrame firstFrame = this.frameList.get(0);
            firstFrame.setFlag(firstFrame.getFlag() | 2);
            HiSightLog.info("HiSight-M-RecvQueue", "audio set flag AUDIO_CACHE_START_FLAG");
        }
        return true;
    }

    private long getAudioWaitUs() {
        long cacheTimeUs = getCacheTimeUs();
        // Returns 0, meaning no pacing, when the buffer is full or the sample rate is not
        // positive.
        if (cacheTimeUs >= this.maxCacheUs || this.audioSampleRate <= 0) {
            return 0;
        }
        return this.maxCacheUs - cacheTimeUs;
    }

    // Audio frames carry 1024 samples each; video frames last one frame interval
    private long getCacheTimeUs() {
        if (!this.frameList.isEmpty()) {
            int size = this.frameList.size();
            // Example: 10 audio frames at 48000 Hz give 213333 us, and 5 video frames at 30 fps
            // give 166666 us.
            return this.isAudio
                    ? size * 1024L * 1000000L / this.audioSampleRate
                    : size * 1000000L / this.frameRate;
        }
        return 0;
    }

    @Override
    public int sendFrame(EncodedFrame frame) {
        // Result is 0 for audio, and for video the drop count or 1 on error.
        return this.isAudio ? putAudioFrame(frame) : putVideoFrame(frame);
    }

    @Override
    public void start() {
        synchronized (this.lock) {
            HiSightLog.debug("HiSight-M-RecvQueue", "stop in");
            // Discards all queued frames without touching the pacing or resync state.
            this.frameList.clear();
        }
    }

    @Override
    public void setMode(int frameRate) {
        // A frame rate of 0 or less leaves the previous threshold unchanged.
        this.frameRate = frameRate;
        if (this.frameRate > 0) {
            this.frameIntervalThresholdUs = (long) (1000000 / (this.frameRate * 1.1));
        }
    }

    @Override
    public void seekTo(long avgVideoDecoderTimeUs) {
        synchronized (this.lock) {
            // Average decoder time that paceVideoFrame requires to be between 1 and 30 ms before
            // it sleeps.
            this.avgDecoderTimeUs = avgVideoDecoderTimeUs;
        }
    }

    @Override
    public void setCallback(FrameChannel callback) {
        this.listener = callback;
    }

    @Override
    public void setEnabled(boolean enable) {
        synchronized (this.lock) {
            HiSightLog.verbose("HiSight-M-RecvQueue", "enableReceiverSpeed " + enable);
            // Overridden at the next end of a one-second window in paceVideoFrame.
            this.receiverSpeedEnabled = enable;
        }
    }

    @Override
    public void configureTimestamp(boolean isRequestCache, long cacheTimeUs) {
        synchronized (this.lock) {
            HiSightLog.debug("HiSight-M-RecvQueue", "mIsCaching = " + isRequestCache);
            this.caching = isRequestCache;
            this.audioCacheStartPending = isRequestCache;
            // The target is set 50 ms below the requested cache time.
            this.cacheTargetUs = cacheTimeUs - 50000;
        }
    }

    @Override
    public void configureTimestampMode(boolean isRequestPresentationTimestamp, long cacheTimeUs, int triggerScene) {
        synchronized (this.lock) {
            HiSightLog.info("HiSight-M-RecvQueue", "isRequestCache = " + isRequestPresentationTimestamp
                    + "cacheTimeUs = " + cacheTimeUs + "triggerScene =" + triggerScene);
            this.cacheRequested = isRequestPresentationTimestamp;
            this.cacheTargetUs = cacheTimeUs;
            this.triggerScene = triggerScene;
            if (isRequestPresentationTimestamp) {
                // In caching mode both audio and video may buffer up to 2 s before dropping.
                this.maxCacheUs = this.isAudio ? 2000 * 1000 : 2000 * 1000;
            } else if (this.isAudio) {
                this.maxCacheUs = 600 * 1000;
            } else {
                this.maxCacheUs = 150 * 1000;
            }
            // Caching is re-armed only when the mode actually changes, so repeating the same mode
            // does not restart a hold that is already under way.
            if (this.caching != isRequestPresentationTimestamp) {
                this.audioCacheStartPending = isRequestPresentationTimestamp;
                this.caching = isRequestPresentationTimestamp;
            }
        }
    }

    @Override
    public long adjustTimestamp(long displayTimestamp) {
        synchronized (this.lock) {
            // Returns how far the given timestamp is past the head frame, or 0 if it is not later
            // or the queue is empty. Example: head 1000000 and display 1120000 give 120000.
            if (this.frameList.isEmpty()) {
                return 0;
            }
            EncodedFrame firstFrame = this.frameList.get(0);
            return displayTimestamp > firstFrame.getTimestamp()
                    ? displayTimestamp - firstFrame.getTimestamp()
                    : 0;
        }
    }

    @Override
    public void stop() {
        synchronized (this.lock) {
            HiSightLog.debug("HiSight-M-RecvQueue", "clear in");
            if (!this.frameList.isEmpty()) {
                // Keeps the last discarded timestamp so the next take's gap is measured across the
                // dropped frames.
                this.lastTakenTimestamp = this.frameList.get(this.frameList.size() - 1).getTimestamp();
                this.frameList.clear();
            }
            // Zeroed anchors make the next put re-anchor instead of pacing against stale times.
            this.lastRtpTimestamp = 0;
            this.lastSysTimeUs = 0;
            this.resyncPending = true;
        }
    }

    @Override
    public EncodedFrame getFrameSink() {
        return this.isAudio ? takeAudioFrame() : takeVideoFrame();
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void release() {
        synchronized (this.lock) {
            if (!this.frameList.isEmpty()) {
                int frameCount = this.frameList.size();
                int keyFrameIndex = 0;
                if (!this.isAudio) {
                    long startTimestamp = -1;
                    long keyFrameTimestamp = -1;
                    for (int i = 0; i < frameCount; i++) {
                        EncodedFrame frame = this.frameList.get(i);
                        byte[] payload = frame.getPayloads();
                        // Finds the first key frame after the head; if there is none, nothing is
                        // dropped.
                        if (startTimestamp < 0) {
                            startTimestamp = frame.getTimestamp();
                        }
                        if (i > 0 && payload != null && isKeyFrame(payload[4])) {
                            keyFrameTimestamp = frame.getTimestamp();
                            keyFrameIndex = i;
                            break;
                        }
                    }
                    if (keyFrameIndex > 0) {
                        if (startTimestamp > 0 && keyFrameTimestamp > 0) {
                            // Skipped span is added to latencyUs: a head at 1000000 and a key
                            // frame at 1066666 add 66666 us.
                            this.latencyUs += keyFrameTimestamp - startTimestamp;
                        }
                        for (int i = 0; i < keyFrameIndex; i++) {
                            this.frameList.remove(0);
                        }
                        EncodedFrame firstFrame = this.frameList.get(0);
                        // Flag bit 1 marks the new head as a restart point, so the take skips its
                        // gap wait.
                        firstFrame.setFlag(firstFrame.getFlag() | 1);
                        HiSightLog.verbose("HiSight-M-RecvQueue", "seekToKeyFrame keyFrameIndex =" + keyFrameIndex);
                    }
                } else {
                    this.frameList.clear();
                    // The whole audio backlog is discarded; its duration in microseconds is added
                    // to latencyUs at 1024 samples per frame.
                    this.latencyUs += frameCount * 1024L * 1000000L / this.audioSampleRate;
                }
                HiSightLog.verbose("HiSight-M-RecvQueue",
                        "seekToKeyFrame " + (this.isAudio ? "Audio" : "video") + " latencyUs = " + this.latencyUs);
            }
        }
    }
}
