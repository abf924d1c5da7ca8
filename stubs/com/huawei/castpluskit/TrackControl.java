// Stand-in for the Huawei Cast+ kit's TrackControl (vendor SDK): the target device of a play or
// pause and the tracks it applies to (0xff = all).
package com.huawei.castpluskit;

public class TrackControl {

    private final String targetDeviceId;
    private final int trackFlag;

    public TrackControl(String targetDeviceId) {
        this(targetDeviceId, 0xff);
    }

    public TrackControl(String targetDeviceId, int trackFlag) {
        this.targetDeviceId = targetDeviceId;
        this.trackFlag = trackFlag;
    }

    public String getTargetDeviceId() {
        return targetDeviceId;
    }

    public int getTrackFlag() {
        return trackFlag;
    }
}
