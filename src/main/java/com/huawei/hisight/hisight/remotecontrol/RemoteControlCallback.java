package com.huawei.hisight.hisight.remotecontrol;

/**
 * How the reverse-control channel to the source phone reports its state to the session.
 */
public interface RemoteControlCallback {
    void onConnectedSuccess();

    void onConnectedFail();

    void onDisconnected();

    void onDataError();
}
