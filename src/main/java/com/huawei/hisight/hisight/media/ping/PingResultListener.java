package com.huawei.hisight.hisight.media.ping;

/**
 * ping result listener
 *
 */
public interface PingResultListener {
    /**
     * when destination host unreachable
     */
    void onHostUnreachable();

    /**
     * when destination net unreachable
     */
    void onNetUnreachable();

    /**
     * when destination network unreachable
     */
    void onNetworkUnreachable();

    /**
     * when network good
     */
    void onNetworkGood();

    /**
     * when network bad
     */
    void onNetworkBad();
}
