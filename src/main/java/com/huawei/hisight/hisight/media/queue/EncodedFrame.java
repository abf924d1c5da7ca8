/*
 * Carries the bytes of one encoded video frame through the frame queue, together with its timing
 * data. The three-argument constructor sets the payload, timestamp and key-frame flag. The longer
 * constructor delegates to it with key-frame false, then fills in the receive, RTP, network-delay
 * and decrypt times. The payload array is held by reference, not copied.
 */
package com.huawei.hisight.hisight.media.queue;

public class EncodedFrame {
    private long recvTimestamp;
    private long timestamp;
    private long rtpTimestamp;
    private byte[] payloads;
    private long netDelayUs;
    private boolean keyFrame;
    private long decryptTimeUs;
    private int bufferInfoFlag = 0;
    private int flag;

    /**
     * Frames built here are never key frames until setKeyFrame is called. That method is
     * package-private, so only classes in this package can mark a frame as a key frame.
     */
    public EncodedFrame(byte[] payloads, long timestamp, long rtp, long recvTimestamp, long netDelayUs,
            long decryptTimeUs) {
        this(payloads, timestamp, false);
        this.rtpTimestamp = rtp;
        this.recvTimestamp = recvTimestamp;
        this.netDelayUs = netDelayUs;
        this.keyFrame = false;
        this.decryptTimeUs = decryptTimeUs;
    }

    public EncodedFrame(byte[] payloads, long timestamp, boolean isKeyFrame) {
        this.payloads = payloads;
        this.timestamp = timestamp;
        this.keyFrame = isKeyFrame;
    }

    void setKeyFrame(boolean keyFrame) {
        this.keyFrame = keyFrame;
    }

    public int getBufferInfoFlag() {
        return bufferInfoFlag;
    }

    public long getDecryptTimeUs() {
        return decryptTimeUs;
    }

    public int getFlag() {
        return flag;
    }

    public long getNetDelayUs() {
        return netDelayUs;
    }

    public byte[] getPayloads() {
        return this.payloads;
    }

    public long getRecvTimestamp() {
        return recvTimestamp;
    }

    public long getRtpTimestamp() {
        return this.rtpTimestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isKeyFrame() {
        return keyFrame;
    }

    public void setBufferInfoFlag(int flag) {
        this.bufferInfoFlag = flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setPayloads(byte[] payloads) {
        this.payloads = payloads;
    }

    public void setRtpTimestamp(long rtpTimestamp) {
        this.rtpTimestamp = rtpTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
