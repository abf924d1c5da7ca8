// Stand-in for Huawei's Cast+ setup signaling: the RTSP-like exchange with the source phone over
// TCP (negotiation, keep-alive, play and pause, errors), whose wire format is the vendor's and not
// in the tree. No phone answers it. It keeps the parameters the session offers and the callback the
// session gave it: the setup never completes on its own (the session's setup timer ends the
// attempt), and a caller that plays the phone's part finds the controller last started with
// lastStarted(), sees a start (a session starts its controller again for the next phone) by
// starts(), and answers through getCallback().
package com.huawei.hisight.hisight.signaling.controller;

import com.huawei.hisight.hisight.signaling.SignalingCallback;
import com.huawei.hisight.hisight.signaling.param.ParamInfo;
import com.huawei.hisight.util.HiSightLog;

public class SetupController {
    private static final String TAG = "HiSight-SetupController";

    private static volatile SetupController lastStarted;
    private static volatile int starts;

    private final SignalingCallback callback;
    private volatile ParamInfo params;

    public SetupController(SignalingCallback callback) {
        this.callback = callback;
    }

    public SignalingCallback getCallback() {
        return callback;
    }

    public void setParams(ParamInfo params) {
        this.params = params;
    }

    public ParamInfo getParams() {
        return params;
    }

    public static SetupController lastStarted() {
        return lastStarted;
    }

    public static int starts() {
        return starts;
    }

    public void start(String localIp, String remoteIp, int port, String sessionKey) {
        HiSightLog.info(TAG, "start " + localIp + " -> " + remoteIp + ":" + port);
        lastStarted = this;
        starts++;
    }

    public void stop() {
    }

    public void executeFeature() {
    }

    public boolean isKeepAlive() {
        return false;
    }

    public void sendPause() {
    }

    public void notifyPlay(int port) {
    }

    public void notifyVtpStop(int reason) {
    }

    public void reportError(int module, int code, String message) {
        HiSightLog.error(TAG, "module " + module + " error " + code + ": " + message);
    }

    public void notifyNegotiation(String params) {
    }
}
