package com.huawei.hisight.hisight.media.receiver;

import android.os.Handler;
import android.os.SystemClock;

import com.huawei.hisight.hisight.media.MediaCallback;
import com.huawei.hisight.hisight.media.queue.FrameChannel;

import java.net.Socket;

/**
 * Receives one media stream (video, or audio) of a projection session from the source phone and
 * hands its frames to a queue. A subclass carries the transport; this keeps what the media module
 * reads of every receiver: whether it plays, when the stream started and when data last arrived.
 */
public abstract class MediaReceiver {
    protected final FrameChannel frameChannel;
    protected final MediaCallback mediaCallback;
    protected final String sessionParam;
    protected final String sessionKey;
    protected final Handler rtcpHandler;
    protected final boolean sliceSplice;
    protected int deviceType = 4;
    protected volatile boolean playing;
    protected volatile long startTimeMs;
    protected volatile long lastRecvPacketTime;
    protected volatile int networkQuality = 4;

    protected MediaReceiver(FrameChannel frameChannel, MediaCallback mediaCallback, String sessionParam,
                            String sessionKey, Handler rtcpHandler, boolean sliceSplice) {
        this.frameChannel = frameChannel;
        this.mediaCallback = mediaCallback;
        this.sessionParam = sessionParam;
        this.sessionKey = sessionKey;
        this.rtcpHandler = rtcpHandler;
        this.sliceSplice = sliceSplice;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public abstract boolean start(String localIp, String remoteIp, int port);

    public abstract boolean startTcp(String localIp, String remoteIp, int port, Socket socket);

    public abstract boolean startAudio(String localIp, String remoteIp, int port, boolean isVtp);

    /** Frames go on to the queue from now on. */
    public void play() {
        playing = true;
    }

    /** Frames that arrive are no longer queued; the link stays. */
    public void stop() {
        playing = false;
    }

    public abstract void release();

    /** The playback start time the time-sync channel agreed, in ms. */
    public void setStartTime(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public int getNetworkQuality() {
        return networkQuality;
    }

    /** SystemClock.uptimeMillis() of the last data received, 0 before any. */
    public long getLastRecvPacketTime() {
        return lastRecvPacketTime;
    }

    protected void markPacketReceived() {
        lastRecvPacketTime = SystemClock.uptimeMillis();
    }
}
