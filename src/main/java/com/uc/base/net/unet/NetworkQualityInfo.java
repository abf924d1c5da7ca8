package com.uc.base.net.unet;

/**
 * Network quality estimate reported by the native engine: effective connection type, HTTP and
 * transport round-trip times (ms) and downstream throughput (kbps).
 */
public class NetworkQualityInfo {
    public final String effectiveConnectionType;
    public final int httpRttMs;
    public final int transportRttMs;
    public final int downstreamThroughputKbps;

    public NetworkQualityInfo(String effectiveConnectionType, int httpRttMs, int transportRttMs,
                              int downstreamThroughputKbps) {
        this.effectiveConnectionType = effectiveConnectionType;
        this.httpRttMs = httpRttMs;
        this.transportRttMs = transportRttMs;
        this.downstreamThroughputKbps = downstreamThroughputKbps;
    }

    @Override
    public String toString() {
        return "ect:" + effectiveConnectionType + " hrt:" + httpRttMs + " trt:" + transportRttMs
                + " dt:" + downstreamThroughputKbps;
    }
}
