// Stand-in for the Huawei Cast+ kit's DisplayInfo (vendor SDK): the payload of a display event,
// with the source device, the PIN to show and the video size and rotation.
package com.huawei.castpluskit;

public class DisplayInfo {

    private final ProjectionDevice projectionDevice;
    private final String pinCode;
    private int videoWidth;
    private int videoHeight;
    private int deviceRotation;

    public DisplayInfo(ProjectionDevice projectionDevice, String pinCode) {
        this.projectionDevice = projectionDevice;
        this.pinCode = pinCode;
    }

    public ProjectionDevice getProjectionDevice() {
        return projectionDevice;
    }

    public String getPinCode() {
        return pinCode;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getDeviceRotation() {
        return deviceRotation;
    }
}
