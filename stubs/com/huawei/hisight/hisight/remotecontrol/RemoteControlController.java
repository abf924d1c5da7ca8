// Stand-in for Huawei's Cast+ reverse-control channel (the sink's key, touch and input-method events
// sent back to the source phone; its protocol is the vendor's and not in the tree). It never
// connects: start answers false, so sessions run without remote control, and no event is sent.
package com.huawei.hisight.hisight.remotecontrol;

import com.huawei.castpluskit.IRemoteCtrlEventProcessor;
import com.huawei.castpluskit.ProjectionDevice;
import com.huawei.castpluskit.RemoteCtrlEvent;
import com.huawei.castpluskit.RemoteCtrlKeyEvent;
import com.huawei.hisight.hisight.media.MediaFormats;
import com.huawei.hisight.hisight.signaling.param.ParamInfo;

public class RemoteControlController {

    public RemoteControlController(RemoteControlCallback callback) {
    }

    public void initParams(ParamInfo paramInfo) {
    }

    public boolean start(ProjectionDevice device, MediaFormats formats, int port, ParamInfo paramInfo) {
        return false;
    }

    public void stop() {
    }

    public void setWindowParams(int winWidth, int winHeight, int winX, int winY) {
    }

    public void setEventProcessor(IRemoteCtrlEventProcessor processor) {
    }

    public boolean sendEvent(RemoteCtrlEvent event) {
        return false;
    }

    public boolean sendKeyEvent(RemoteCtrlKeyEvent event) {
        return false;
    }

    public void setVideoSize(int width, int height) {
    }
}
