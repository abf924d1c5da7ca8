// Stand-in for the Huawei Cast+ kit's HiSightCapability (vendor SDK): the video size, screen size
// and frame rate this sink can decode.
package com.huawei.castpluskit;

public class HiSightCapability {

    private final int videoWidth;
    private final int videoHeight;
    private final int screenWidth;
    private final int screenHeight;
    private int videoFps;

    public HiSightCapability(int videoWidth, int videoHeight, int screenWidth, int screenHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void setVideoFps(int videoFps) {
        this.videoFps = videoFps;
    }
}
