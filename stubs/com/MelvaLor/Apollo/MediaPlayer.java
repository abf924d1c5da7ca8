// Stand-in for com.MelvaLor.Apollo.MediaPlayer, the Java face of the Apollo native player
// (libu3player.so), which can't be had here. It plays through android.media.MediaPlayer; the
// global and instance options are kept in maps, and the options the player glue uses for looping,
// speed and track choice are carried out through the Android player. Features that only the
// native engine has report "0".
package com.MelvaLor.Apollo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, String extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnTimedTextListener {
        void onTimedText(MediaPlayer mp, String text);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    /** Loop restarts; the Android player does not report them. */
    public interface OnAutoReplayListener {
    }

    /** Cached ranges; the Android player does not report them. */
    public interface OnCachedPositionsListener {
    }

    /** Picture subtitles; the Android player does not report them. */
    public interface SubtitleListener {
    }

    /** Play statistics; the Android player does not report them. */
    public interface StatisticHelper {
    }

    private static final String FEATURE_PREFIX = "ro.global.feature.";
    private static final String SPEED = "rw.instance.set_playback_speed";
    private static final Map<String, String> sGlobalOptions = new ConcurrentHashMap<>();
    private static final Map<String, ApolloPlayAction<?, ?>> sGlobalActions = new ConcurrentHashMap<>();
    private static volatile long sUnetNativePointer;

    private final android.media.MediaPlayer mPlayer = new android.media.MediaPlayer();
    private final Map<String, String> mOptions = new ConcurrentHashMap<>();
    private volatile boolean mPrepared;
    private int mInitPlaybackTime;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnTimedTextListener mOnTimedTextListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    private MediaPlayer() {
        mPlayer.setOnPreparedListener(p -> {
            mPrepared = true;
            applySpeed();
            if (mInitPlaybackTime > 0) {
                p.seekTo(mInitPlaybackTime);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
        });
        mPlayer.setOnCompletionListener(p -> {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(this);
            }
        });
        mPlayer.setOnErrorListener((p, what, extra) -> {
            mPrepared = false;
            return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
        });
        mPlayer.setOnInfoListener((p, what, extra) ->
                mOnInfoListener != null && mOnInfoListener.onInfo(this, what, String.valueOf(extra)));
        mPlayer.setOnBufferingUpdateListener((p, percent) -> {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
            }
        });
        mPlayer.setOnTimedTextListener((p, text) -> {
            if (mOnTimedTextListener != null) {
                mOnTimedTextListener.onTimedText(this, text == null ? null : text.getText());
            }
        });
        mPlayer.setOnSeekCompleteListener(p -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
        });
        mPlayer.setOnVideoSizeChangedListener((p, width, height) -> {
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
            }
        });
    }

    /** A speed set before the media was prepared takes effect now. */
    private void applySpeed() {
        String speed = mOptions.get(SPEED);
        if (speed != null) {
            setOption(SPEED, speed);
        }
    }

    public static MediaPlayer create(Context context) {
        return new MediaPlayer();
    }

    // ---- engine-wide ----

    static void _nativeInitialize() {
    }

    static void _nativeSetContextAndFilesPath(Context context, String filesPath) {
    }

    public static void setGlobalOption(String key, String value) {
        if (key != null && value != null) {
            sGlobalOptions.put(key, value);
        }
    }

    /**
     * @return the value set, "0" for a feature flag (this engine has none), else null
     */
    public static String getGlobalOption(String key) {
        String value = key == null ? null : sGlobalOptions.get(key);
        if (value == null && key != null && key.startsWith(FEATURE_PREFIX)) {
            return "0";
        }
        return value;
    }

    public static Map<String, String> getGlobalOptions() {
        return new HashMap<>(sGlobalOptions);
    }

    public static Map<String, String> getGlobalOptions(Context context) {
        return getGlobalOptions();
    }

    public static void setGlobalOptions(Map<String, String> options) {
        if (options != null) {
            for (Map.Entry<String, String> entry : options.entrySet()) {
                setGlobalOption(entry.getKey(), entry.getValue());
            }
        }
    }

    public static Map<String, String> getFeatureOptions() {
        Map<String, String> features = new HashMap<>();
        for (Map.Entry<String, String> entry : sGlobalOptions.entrySet()) {
            if (entry.getKey().startsWith(FEATURE_PREFIX)) {
                features.put(entry.getKey(), entry.getValue());
            }
        }
        return features;
    }

    public static Map<String, String> getFeatureOptions(Context context) {
        return getFeatureOptions();
    }

    public static void setGlobalApolloAction(String type, ApolloPlayAction<?, ?> action) {
        if (type != null && action != null) {
            sGlobalActions.put(type, action);
        }
    }

    @SuppressWarnings("deprecation")
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static void setUnetNativePointer(long pointer) {
        sUnetNativePointer = pointer;
    }

    public static long getApolloTimeMs() {
        return SystemClock.elapsedRealtime();
    }

    public static long getApolloTimeUs() {
        return SystemClock.elapsedRealtimeNanos() / 1000;
    }

    public static long getApolloTimeNs() {
        return SystemClock.elapsedRealtimeNanos();
    }

    // ---- instance options ----

    /**
     * @return 0 when taken, a negative number when the Android player refused it
     */
    public int setOption(String key, String value) {
        if (key == null || value == null) {
            return -1;
        }
        try {
            switch (key) {
                case "rw.instance.set_looping":
                    mPlayer.setLooping("1".equals(value));
                    break;
                case SPEED:
                    float speed = Float.parseFloat(value);
                    if (mPrepared) {
                        mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(speed));
                    }
                    break;
                case "rw.instance.select_audio":
                case "rw.instance.select_subtitle":
                    int track = Integer.parseInt(value);
                    if (track >= 0) {
                        mPlayer.selectTrack(track);
                    } else {
                        int type = key.endsWith("audio") ? android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO
                                : android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT;
                        int selected = mPlayer.getSelectedTrack(type);
                        if (selected >= 0) {
                            mPlayer.deselectTrack(selected);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            return -1;
        }
        mOptions.put(key, value);
        return 0;
    }

    public String getOption(String key) {
        return getOption(key, null);
    }

    public String getOption(String key, String defaultValue) {
        if ("ro.instance.current_audio".equals(key)) {
            return String.valueOf(getAudioTrackIndex());
        }
        if ("ro.instance.current_subtitle".equals(key)) {
            return String.valueOf(selectedTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));
        }
        String value = key == null ? null : mOptions.get(key);
        return value != null ? value : defaultValue;
    }

    public Map<String, String> getOptions() {
        return new HashMap<>(mOptions);
    }

    public void setOptions(Map<String, String> options) {
        if (options != null) {
            for (Map.Entry<String, String> entry : options.entrySet()) {
                setOption(entry.getKey(), entry.getValue());
            }
        }
    }

    // ---- playback ----

    public void setDataSource(Context context, Uri uri) throws IOException {
        mPlayer.setDataSource(context, uri);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mPlayer.setDataSource(context, uri, headers);
    }

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    /**
     * @param timeMs where playback starts once the media is prepared
     */
    public void setInitPlaybackTime(int timeMs) {
        mInitPlaybackTime = timeMs;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    public void setVolume(float left, float right) {
        mPlayer.setVolume(left, right);
    }

    public void setWakeMode(Context context, int mode) {
        mPlayer.setWakeMode(context, mode);
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        mPrepared = false;
        mPlayer.stop();
    }

    public void reset() {
        mPrepared = false;
        mPlayer.reset();
    }

    public void release() {
        mPrepared = false;
        mPlayer.release();
    }

    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    public void seekTo(int msec, boolean accurate) {
        mPlayer.seekTo(msec, accurate ? android.media.MediaPlayer.SEEK_CLOSEST
                : android.media.MediaPlayer.SEEK_PREVIOUS_SYNC);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * @return whether the media is prepared and can be started
     */
    public boolean isPlayable() {
        return mPrepared;
    }

    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public int getAudioTrackIndex() {
        return selectedTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
    }

    private int selectedTrack(int type) {
        try {
            return mPrepared ? mPlayer.getSelectedTrack(type) : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public ApolloMetaData getApolloMetaData() {
        ApolloMetaData data = new ApolloMetaData();
        if (!mPrepared) {
            return data;
        }
        try {
            android.media.MediaPlayer.TrackInfo[] tracks = mPlayer.getTrackInfo();
            for (int i = 0; tracks != null && i < tracks.length; i++) {
                ApolloMetaData.TrackInfo info = new ApolloMetaData.TrackInfo();
                info.index = i;
                int type = tracks[i].getTrackType();
                info.type = type == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
                        ? android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT : type;
                info.language = tracks[i].getLanguage();
                data.trackList.add(info);
            }
            data.isValid = true;
        } catch (RuntimeException ignored) {
        }
        return data;
    }

    // ---- listeners ----

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnAutoReplayListener(OnAutoReplayListener listener) {
    }

    public void setOnCachedPositionsListener(OnCachedPositionsListener listener) {
    }

    public void setSubtitleListener(SubtitleListener listener) {
    }

    public void setStatisticHelper(StatisticHelper helper) {
    }
}
