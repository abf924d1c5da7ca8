// Stand-in for the Huawei Cast+ kit's DisplayInfo (vendor SDK): the payload of a display event,
// with the source device, the PIN to show and the video size and rotation.
package com.huawei.castpluskit;

public class DisplayInfo {

    private ProjectionDevice projectionDevice;
    private String pinCode;
    private int videoWidth;
    private int videoHeight;
    private int deviceRotation;

    public DisplayInfo() {
    }

    public DisplayInfo(ProjectionDevice projectionDevice, String pinCode) {
        this.projectionDevice = projectionDevice;
        this.pinCode = pinCode;
    }

    public ProjectionDevice getProjectionDevice() {
        return projectionDevice;
    }

    public void setProjectionDevice(ProjectionDevice projectionDevice) {
        this.projectionDevice = projectionDevice;
    }

    public String getPinCode() {
        return pinCode;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getDeviceRotation() {
        return deviceRotation;
    }

    public void setDeviceRotation(int deviceRotation) {
        this.deviceRotation = deviceRotation;
    }
}
