/*
 * Interface for a frame sink that has lifecycle, mode and seek control, sets up and adjusts
 * timestamps, and accepts EncodedFrame objects through sendFrame, which returns an int.
 */
package com.huawei.hisight.hisight.media.queue;

public interface FrameChannel {
    void start();

    void stop();

    void release();

    void seekTo(long timeMicro);

    void setMode(int mode);

    void setEnabled(boolean enabled);

    void configureTimestamp(boolean useSystem, long baseTimestamp);

    void configureTimestampMode(boolean useLocal, long calSysTimeDelay, int latencyMode);

    long adjustTimestamp(long timeMicro);

    int sendFrame(EncodedFrame frame);

    EncodedFrame getFrameSink();

    void setCallback(FrameChannel frameChannel);
}
