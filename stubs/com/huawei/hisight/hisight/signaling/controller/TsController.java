// Stand-in for Huawei's Cast+ time-sync channel (clock offset and latency exchange with the source
// phone; its protocol is the vendor's and not in the tree). It opens no channel and offers no
// handler, so media runs without the phone's AV timing data.
package com.huawei.hisight.hisight.signaling.controller;

import android.os.Handler;

import com.huawei.castpluskit.ProjectionDevice;
import com.huawei.hisight.hisight.signaling.LatencyReportCallback;

public class TsController {

    public TsController(LatencyReportCallback callback) {
    }

    public void start(ProjectionDevice device, int port, int mode, boolean relay) {
    }

    public Handler getHandler() {
        return null;
    }

    public void stop() {
    }
}
