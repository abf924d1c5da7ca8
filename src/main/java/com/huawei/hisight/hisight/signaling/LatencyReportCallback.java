package com.huawei.hisight.hisight.signaling;

/**
 * Reports of the time-sync channel with the source phone: a latency report, the clock offset to
 * apply to playback and a new latency figure.
 */
public interface LatencyReportCallback {
    void onReport(double report);

    void onOffset(long offset);

    void onUpdateLatency(long latency);
}
