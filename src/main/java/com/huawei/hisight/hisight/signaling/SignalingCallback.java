package com.huawei.hisight.hisight.signaling;

import com.huawei.hisight.hisight.signaling.param.ParamInfo;

/**
 * What the signaling with the source phone asks of the session and reports to it: local ports to
 * offer, the negotiated setup, the phone's play, pause and disconnect requests, and errors.
 */
public interface SignalingCallback {
    int bindMediaSocket();

    int allocateTsPort(int relayFlag);

    boolean onSetupNegotiated(ParamInfo paramInfo, int mediaPort, int remoteCtrlPort);

    void notifyEventChange(int module, int event, String ext);

    boolean requestPlay();

    boolean requestPause();

    void requestDisconnect();

    void notifyError();

    void notifyDetection(long recvTimeThreshold);

    void notifyModuleCustomParamsNegotiation(String mediaParams, String tsParams);
}
