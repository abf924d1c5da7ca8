/*
 * Represents one incoming cast or mirror session. The constructor turns the sender's model string
 * into one of the MODEL_TYPE codes, gives the session a random id and makes sure the video dump
 * directory exists. Most of the rest is per-session state that other code reads and updates:
 * playback position, duration, status, audio format and an EventListener installed to receive the
 * session's callbacks. Raw video data can be appended to a playId-named .h264 file on external
 * storage and later deleted. stop hands the player to ExPlayerManager, and InitParameter carries
 * the settings for ExPlayerManager.init.
 */
package com.ex.media;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class ExPlayer {

    /**
     * MODEL_TYPE_AIRPLAY镜像
     */
    public static final int MODEL_TYPE_AIRPLAY = 1;
    public static final int MODEL_TYPE_MIRACAST = 2;
    /**
     * 投屏模型
     */
    public static final int MODEL_TYPE_DLNA = 3;
    /**
     * No constant uses 0 or 9; the constructor leaves model at 0 when the source string matches
     * none of its cases.
     */
    public static final int MODEL_TYPE_USB_IOS = 4;
    public static final int MODEL_TYPE_USB_ANDROID = 5;
    public static final int MODEL_TYPE_RTSP = 8;
    public static final int MODEL_TYPE_MIRACAST_PC = 12;
    public static final int MODEL_TYPE_USB_DISPLAY_PC = 13;
    public static final int MODEL_TYPE_HDMI_IN = 14;

    public static final int MODEL_TYPE_AIRPLAY_URL = 6;
    public static final int MODEL_TYPE_AIRPLAY_AUDIO = 10;
    public static final int MODEL_TYPE_DLNA_PHOTO = 11;
    public static final int MODEL_TYPE_DLNA_MUSIC = 15;
    public static final int MODEL_TYPE_DLNA_URL = 7;

    public static final int TYPE_BPLAYER = 1;


    /**
     * State for printFps: startTime is the start of the current window in epoch milliseconds, 0
     * until the first call.
     */
    private long startTime;
    private int videoTime;
    public String id;
    protected EventListener onEventListener;
    protected int model;
    private String deviceName;
    protected int playId;
    protected String playIp;
    private boolean isCreated;
    /**
     * append stays false until the first writedata2file call, so the first write truncates any
     * earlier dump for this playId.
     */
    protected boolean append = false;
    protected boolean isPlayingAudio = false;
    protected boolean isDrop=false;



    /**
     * @param playId
     * @param playIp       镜像Ip
     * @param model        设备型号或来源类型
     */
    public ExPlayer(int playId, String playIp, String model) {
        this.playIp = playIp;
        // Removing the hyphens from a random UUID leaves a 32-character hex id per session,
        // unrelated to playId.
        this.id = UUID.randomUUID().toString().replace("-", "");
        // Runs on every construction; createDir does nothing once the directory exists.
        createDir();
        int models = 0;
        // Checks run in order and the first match wins. A string containing iPhone, iPad or Mac,
        // such as iPad8,1, maps to MODEL_TYPE_AIRPLAY (1). Every other branch needs an exact
        // match, so miracast_pc reaches its own branch. An unmatched string leaves model 0, and a
        // null model throws NullPointerException at the first equals.
        if (model.equals("miracast")) {
            models = MODEL_TYPE_MIRACAST;
        } else if (model.contains("iPhone") || model.contains("iPad") || model.contains("Mac")) {
            models = MODEL_TYPE_AIRPLAY;
        } else if (model.equals("usb_ios")) {
            models = MODEL_TYPE_USB_IOS;
        } else if (model.equals("usb_android")) {
            models = MODEL_TYPE_USB_ANDROID;
        } else if (model.equals("android")) {
            models = MODEL_TYPE_RTSP;
        } else if (model.equals("miracast_pc")) {
            models = MODEL_TYPE_MIRACAST_PC;
        } else if (model.equals("usb_display_pc")) {
            models = MODEL_TYPE_USB_DISPLAY_PC;
        } else if (model.equals("hdmi_in")) {
            models = MODEL_TYPE_HDMI_IN;
        } else if (model.equals("model_type_dlna_photo")) {
            models = MODEL_TYPE_DLNA_PHOTO;
        } else if (model.equals("model_type_dlna_music")) {
            models = MODEL_TYPE_DLNA_MUSIC;
        } else if (model.equals("model_type_dlna_url")) {
            models = MODEL_TYPE_DLNA_URL;
        } else if (model.equals("model_type_airplay_url")) {
            models = MODEL_TYPE_AIRPLAY_URL;
        } else if (model.equals("model_type_airplay_audio")) {
            models = MODEL_TYPE_AIRPLAY_AUDIO;
        }
        this.model = models;
        this.playId = playId;
    }

    public void createDir() {

        // mkdirs also creates missing parents; its result is not checked, so a failure shows up
        // only as a write error caught in writedata2file.
        String path = Environment.getExternalStorageDirectory() + "/video";
        File f1 = new File(
                path);
        if (!f1.exists()) {
            f1.mkdirs();

        }
    }

    public void deleFile() {
        // Same path that writedata2file uses, so this removes this session's dump; nothing happens
        // if it was never written.
        String path = Environment.getExternalStorageDirectory() + "/video/" + playId + ".h264";
        File f1 = new File(
                path);
        if (f1.exists()) {
            f1.delete();
        }
    }


    public int getBitsdep() {
        return bitsdep;
    }

    public void setBitsdep(int bitsdep) {
        this.bitsdep = bitsdep;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }


    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Audio format values returned by the getters until the setters above replace them.
     */
    int bitsdep = 2;
    int channels = 12;
    int sampleRate = 44100;

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }


    public boolean isDrop() {
        return isDrop;
    }

    public void setDrop(boolean drop) {
        isDrop = drop;
    }

    public void setOnEventListener(EventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    public EventListener getOnEventListener() {
        return onEventListener;
    }

    public int getPlayId() {
        return playId;
    }

    public boolean isCreated() {
        return isCreated;
    }

    public void setCreated(boolean created) {
        Log.e("player", "create::" + created);
        isCreated = created;
    }

    public String getPlayIp() {
        return playIp;
    }

    /**
     * Callbacks for a session's playback events. Each takes the player it concerns, so one
     * listener object can serve several sessions.
     */
    public interface EventListener {
        int onStartVideoPlayback(ExPlayer player, String location,String video_name,String video_id);

        void onSetVolume(ExPlayer player, int volume);

        int onGetVolume(ExPlayer player);

        int onGetVideoDurationMSec(ExPlayer player);

        int onGetVideoPositionMSec(ExPlayer player);

        int onGetVideoPlayerStatus(ExPlayer player);

        void onSeekVideoBySec(ExPlayer player, long position);

        void onPauseVideoPlayback(ExPlayer player);

        void onResumeVideoPlayback(ExPlayer player);

        void onSetSpeedPlayback(ExPlayer player, float rate);

        void onRotateMirrorVideo(ExPlayer player, int rotate, int screen_width, int screen_height);

        void onRefreshCoverArtFromBuffer(ExPlayer player, byte[] coverBuffer, int coverBufferSize);

        void onRefreshTrackInfo(ExPlayer player, String trackname, String artist, String albumName);

        void onError(ExPlayer player, int errorCode);

        int onStartMirrorPlayer(ExPlayer player, String deviceName, String deviceType, String deviceID, int tcpPort, int udpPort, int encrypt);

        int onStartHdmiInPlayer(ExPlayer player, String deviceName, String deviceType, String deviceID, int from_type, int mirror_mode, int video_type);

        int onStartAudioPlayer(ExPlayer player, String url, String device, String user_name);

        void onStopAudioPlayer(ExPlayer player);

        int onConnectAudioPlayer(ExPlayer player, String url, String device, String ua);

        void onDisconnectAudioPlayer(ExPlayer player);

        int onMirrorAudioData(ExPlayer player, byte[] data, int size, long ts);

        int onAudioData(ExPlayer player, byte[] data, int size, long ts);

        int onMirrorVideoData(ExPlayer player, byte[] data, int size, long ts,int height,int width, int mode);

        void onStopMirrorPlayer(ExPlayer player);

        void onNotifyMirrorAudioCodecInfo(ExPlayer player, int bits, int sampleRate, int channels);

        void onNotifyAudioCodecInfo(ExPlayer player, int bits, int sampleRate, int channels);

        void onUpdateCursorPosition(ExPlayer player, int x, int y);

        void onUpdateResolution(ExPlayer player, int width, int height);

        void onStopVideoPlayback(ExPlayer player);
    }

    /**
     * Empty rather than null until setAgent is called.
     */
    protected String agent = "";

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void writedata2file(byte[] h264, int size) {
        // Any I/O error is caught and printed rather than thrown, and so is a size larger than
        // h264.length.
        try {

            // The file is named by playId alone, so players sharing a playId write to the same
            // file.
            String path = Environment.getExternalStorageDirectory() + "/video/" + playId + ".h264";
            Log.e("h264", "h264 file =" + path);
            File f1 = new File(
                    path);
            // The first call truncates and later calls append, since the flag is set afterwards
            // even when writing failed. For example, a 1000-byte call then a 500-byte call leave a
            // 1500-byte file.
            try (FileOutputStream fos = new FileOutputStream(f1,
                    append)) {
                fos.write(h264, 0, size);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        append = true;
    }

    public boolean isPlayingAudio() {
        return isPlayingAudio;
    }

    public void setPlayingAudio(boolean playingAudio) {
        isPlayingAudio = playingAudio;
    }

    /**
     * Plain settings holder passed to ExPlayerManager.init; ExPlayerController.initAirplay fills
     * every field except white_list_mode.
     */
    public static class InitParameter {
        public String friendly_name;    /*友好名称*/
        public String password;     /*连接密码*/
        public String device_id;        /*设备mac或唯一id*/
        public int white_list_mode;     /*白名单的模式*/
        public int airplay_flags;
        public int resolution_type;
        public int republish_mode;
        public int log_level;   /*初始化日志等级*/
        public int framerate;
        public int no_url_type;
        public int use_oboe=0;   /*手机是否开启oboe 默认0*/
    }

    /**
     * Counts calls inside a window of just over one second. The first call only sets startTime,
     * later calls within 1000 ms increment videoTime, and the first call past that starts a new
     * window at 0 without counting itself. With calls every 100 ms from t=0, videoTime reaches 10
     * at t=1000 and resets at t=1100. videoTime is read only by toString.
     */
    public void printFps() {

        long cur = System.currentTimeMillis();
        if (startTime == 0) {
            startTime = cur;
            return;
        }
        if ((cur - startTime) > 1000) {
            startTime = cur;
            videoTime = 0;
        } else {
            videoTime++;
        }
    }

    /**
     * A boxed Integer that starts at 0, so getCurrentPosition returns 0 rather than null until it
     * is set.
     */
    Integer currentPosition = 0;
    int duration = 0;

    public Integer getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(Integer currentPosition) {
        this.currentPosition = currentPosition;
    }


    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void stop() {
        // Passes the whole player to the manager, unlike ExPlayerController.kickOut, which passes
        // only a playId.
        ExPlayerManager.stopExPlayer(this);
    }

    /**
     * Empty type accepted by ExPlayerManager.setSessionListener; ExPlayerController's
     * PlayerSessionHandler adds the handlePlayer method.
     */
    public interface SessionListener {

    }

    /**
     * -1 until a status is set.
     */
    int playStatus = -1;

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    @Override
    public String toString() {
        // Leaves out model, deviceName, position, duration and status; the listener is shown
        // through its own toString.
        return "ExPlayer{" +
                "id='" + id + '\'' +
                ", onEventListener=" + onEventListener +
                ", playId=" + playId +
                ", playIp='" + playIp + '\'' +
                ", append=" + append +
                ", isPlayingAudio=" + isPlayingAudio +
                ", isDrop=" + isDrop +
                ", startTime=" + startTime +
                ", videoTime=" + videoTime +
                '}';
    }
}
