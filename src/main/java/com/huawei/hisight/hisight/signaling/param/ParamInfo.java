/*
 * Holds one session's parameters as plain mutable fields: the negotiation code fills them through
 * the setters, and the media side reads them back through getMediaFormats, getSessionParam and the
 * VTP accessors. Fields left unset keep the defaults declared here, so a session with no agreed
 * video still yields a 1920x1080, 30 fps, codec 1 format. getSessionParam returns toString, so the
 * text the receivers get and the log text are the same string. No method synchronizes.
 */
package com.huawei.hisight.hisight.signaling.param;

import com.huawei.hisight.hisight.media.MediaFormats;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The parameters of one projection session: what the sink offers in setup negotiation (version,
 * features, VTP flag, Wi-Fi frequency, media capability and the video it can decode) and what was
 * agreed, which the media module starts with. Without a capability the video defaults to H.264
 * 1920x1080 at 30 fps.
 */
public class ParamInfo {
    private double version;
    private int deviceType;
    private int vtpFlag;
    private final Set<Integer> featureSet = new HashSet<>();
    /**
     * -1 is also what NetworkUtils2.getFrequency returns without a Wi-Fi connection, so an unset
     * frequency and "no Wi-Fi" look the same.
     */
    private int frequency = -1;
    private String mediaCapability;
    private int videoWidth = 1920;
    private int videoHeight = 1080;
    private int videoGop;
    private int videoFps = 30;
    private int videoCodecType = 1;
    private int screenWidth;
    private int screenHeight;
    private int displayDpi;
    private int videoBitrate;
    private int minVideoBitrate;
    private int maxVideoBitrate;
    private int mediaCodecConfigureFlag;
    /**
     * The setters replace these four decoder-parameter maps rather than merging into them. Each
     * setter keeps the caller's map object itself, so changes the caller makes to it later show
     * through here.
     */
    private HashMap<String, Integer> mediaFormatIntegerMap = new HashMap<>();
    private HashMap<String, Float> mediaFormatFloatMap = new HashMap<>();
    private HashMap<String, Long> mediaFormatLongMap = new HashMap<>();
    private HashMap<String, String> mediaFormatStringMap = new HashMap<>();
    private int avSyncPort;
    private int avSyncMode;

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getVtpFlag() {
        return vtpFlag;
    }

    public void setVtpFlag(int vtpFlag) {
        this.vtpFlag = vtpFlag;
    }

    /** A VTP flag was offered and kept in negotiation. */
    public boolean isVtpSupported() {
        // Any positive flag counts, e.g. 1 or 2; 0 (the field default) and negative values mean no
        // VTP.
        return vtpFlag > 0;
    }

    /** Flag 2 carries audio over VTP too. */
    public int getAudioParameter() {
        // The raw VTP flag itself is returned, not a separate audio setting, so it changes
        // whenever setVtpFlag does.
        return vtpFlag;
    }

    public Set<Integer> getFeatureSet() {
        // This returns the set itself, not a copy, and there is no setter, so changes are made
        // through the returned set and every later reader sees them.
        return featureSet;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getMediaCapability() {
        return mediaCapability;
    }

    public void setMediaCapability(String mediaCapability) {
        this.mediaCapability = mediaCapability;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoGop(int videoGop) {
        this.videoGop = videoGop;
    }

    public void setVideoFps(int videoFps) {
        this.videoFps = videoFps;
    }

    public void setVideoCodecType(int videoCodecType) {
        this.videoCodecType = videoCodecType;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setDisplayDpi(int displayDpi) {
        this.displayDpi = displayDpi;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setMinVideoBitrate(int minVideoBitrate) {
        this.minVideoBitrate = minVideoBitrate;
    }

    public void setMaxVideoBitrate(int maxVideoBitrate) {
        this.maxVideoBitrate = maxVideoBitrate;
    }

    public void setMediaCodecConfigureFlag(int mediaCodecConfigureFlag) {
        this.mediaCodecConfigureFlag = mediaCodecConfigureFlag;
    }

    public void setMediaFormatIntegerMap(HashMap<String, Integer> map) {
        mediaFormatIntegerMap = map;
    }

    public void setMediaFormatFloatMap(HashMap<String, Float> map) {
        mediaFormatFloatMap = map;
    }

    public void setMediaFormatLongMap(HashMap<String, Long> map) {
        mediaFormatLongMap = map;
    }

    public void setMediaFormatStringMap(HashMap<String, String> map) {
        mediaFormatStringMap = map;
    }

    public int getAvSyncPort() {
        return avSyncPort;
    }

    public int getAvSyncMode() {
        return avSyncMode;
    }

    public String getVideoInfo() {
        // With only the defaults set, the text reads "1920x1080@30 codec 1 gop 0 bitrate 0 [0,0]
        // screen 0x0 dpi 0".
        return videoWidth + "x" + videoHeight + "@" + videoFps + " codec " + videoCodecType + " gop " + videoGop
                + " bitrate " + videoBitrate + " [" + minVideoBitrate + "," + maxVideoBitrate + "] screen "
                + screenWidth + "x" + screenHeight + " dpi " + displayDpi;
    }

    /**
     * The video the media module decodes: the agreed size, codec and rate, read with the agreed
     * media capability, and the decoder settings of the sink's capability.
     */
    public MediaFormats getMediaFormats() {
        // Size, codec, frame rate and the capability string go to the constructor. The configure
        // flag and the four typed maps follow through setters, using the map objects this instance
        // holds at the time of the call.
        MediaFormats formats = new MediaFormats(videoWidth, videoHeight, videoCodecType, videoFps, mediaCapability);
        formats.setFlag(mediaCodecConfigureFlag);
        formats.setIntegerParams(mediaFormatIntegerMap);
        formats.setLongParams(mediaFormatLongMap);
        formats.setFloatParams(mediaFormatFloatMap);
        formats.setStringParams(mediaFormatStringMap);
        return formats;
    }

    /** The agreed parameters as the media receivers are given them. */
    public String getSessionParam() {
        // Any change to the format of toString changes what the receivers are given as their
        // session parameter, not just the log text.
        return toString();
    }

    @Override
    public String toString() {
        // mediaCapability prints as "null" when no capability was set, and the feature set prints
        // in HashSet order, which need not follow the order the features were added.
        return "ParamInfo{version " + version + ", device " + deviceType + ", vtp " + vtpFlag + ", features "
                + featureSet + ", frequency " + frequency + ", video " + getVideoInfo() + ", media "
                + mediaCapability + ", avsync " + avSyncPort + "/" + avSyncMode + "}";
    }
}
