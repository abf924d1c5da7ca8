// Stand-in for the Huawei Cast+ kit's HiSightCapability (vendor SDK): the video size, screen size
// and frame rate this sink can decode; the other decoder settings it can carry stay at 0 and empty
// maps unless set, which the session reads as "use the defaults".
package com.huawei.castpluskit;

import java.util.HashMap;

public class HiSightCapability {

    private final int videoWidth;
    private final int videoHeight;
    private final int screenWidth;
    private final int screenHeight;
    private int videoFps;
    private final HashMap<String, Integer> mediaFormatIntegerMap = new HashMap<>();
    private final HashMap<String, Float> mediaFormatFloatMap = new HashMap<>();
    private final HashMap<String, Long> mediaFormatLongMap = new HashMap<>();
    private final HashMap<String, String> mediaFormatStringMap = new HashMap<>();

    public HiSightCapability(int videoWidth, int videoHeight, int screenWidth, int screenHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void setVideoFps(int videoFps) {
        this.videoFps = videoFps;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public int getVideoGop() {
        return 0;
    }

    public int getVideoCodecType() {
        return 0;
    }

    public int getDisplayDpi() {
        return 0;
    }

    public int getVideoBitrate() {
        return 0;
    }

    public int getMinVideoBitrate() {
        return 0;
    }

    public int getMaxVideoBitrate() {
        return 0;
    }

    public int getMediaCodecConfigureFlag() {
        return 0;
    }

    public HashMap<String, Integer> getMediaFormatIntegerMap() {
        return mediaFormatIntegerMap;
    }

    public HashMap<String, Float> getMediaFormatFloatMap() {
        return mediaFormatFloatMap;
    }

    public HashMap<String, Long> getMediaFormatLongMap() {
        return mediaFormatLongMap;
    }

    public HashMap<String, String> getMediaFormatStringMap() {
        return mediaFormatStringMap;
    }
}
