package com.huawei.hms.kitframework.kitmanager;

/**
 * Kit管理器连接回调监听
 *
 */
public interface KitFwkListener {

    /**
     * On kit fwk connected.
     */
    void onKitFwkConnected();

    /**
     * On kit fwk disconnected.
     */
    void onKitFwkDisconnected();
}
