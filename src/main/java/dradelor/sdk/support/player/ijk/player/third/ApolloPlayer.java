/*
 * Adapts the Apollo MediaPlayer to the AbstractMediaPlayer interface. The constructor sets
 * process-wide options. Then, only if MediaPlayer.create returned a player, it applies instance
 * options and registers one ApolloEventListener, built with this instance, for every SDK callback.
 * The public dispatch methods forward events to the base class notify methods. Playback calls
 * forward to the SDK, and when there is no player they do nothing or return 0, false, -1 or null.
 * Track selection, looping, speed, subtitles and audio effects are sent as string key/value
 * options through setOption and getOption rather than typed setters.
 */
package dradelor.sdk.support.player.ijk.player.third;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.MelvaLor.Apollo.ApolloMetaData;
import com.MelvaLor.Apollo.MediaPlayer;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.ijk.base.AbstractMediaPlayer;
import dradelor.sdk.support.ijk.base.IjkTimedBitmap;
import dradelor.sdk.support.ijk.base.IjkTimedText;
import dradelor.sdk.support.ijk.base.MediaInfo;
import dradelor.sdk.support.ijk.base.misc.ITrackInfo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ApolloPlayer extends AbstractMediaPlayer {

    /**
     * May be null when create fails. Methods that call the instance check for this first and then
     * return a neutral value.
     */
    private final MediaPlayer mediaPlayer;
    /**
     * Read once from L.DEBUG at construction; it gates all debug logging in this class.
     */
    public final boolean debugEnabled = L.DEBUG;
    private final ApolloEventListener eventListener;
    /**
     * Wraps the same possibly-null player, so its instance option calls do nothing when no player
     * was created.
     */
    private final MediaPlayerOptions options;
    /**
     * Cached rate returned by getSpeed. It starts at 1 and changes only when the SDK accepts a new
     * speed in setSpeed.
     */
    private float speed = 1;

    public ApolloPlayer(Context context) {
        // create may return null. The listener and options are still built, but the instance
        // options and listeners below are skipped.
        mediaPlayer = MediaPlayer.create(context);
        eventListener = new ApolloEventListener(this);
        options = new MediaPlayerOptions(mediaPlayer);
        // Global options are static, so they are applied even when no player instance exists.
        applyGlobalOptions(context);
        if (mediaPlayer != null) {
            applyInstanceOptions();
            registerListeners();
        }
    }

    /**
     * 根据流索引查找轨道类型
     *
     * @param streamIndex 流索引
     * @return 轨道类型, 如果未找到则返回 -1
     */
    private int findTrackType(int streamIndex) {
        // Negative indexes return -1 at once, without reading the metadata.
        if (streamIndex < 0) {
            return -1;
        }
        // Rebuilds the track list from metadata on every lookup and returns the type of the first
        // track whose stream index matches.
        ITrackInfo[] tracks = getTrackInfo();
        for (ITrackInfo track : tracks) {
            if (track.getStreamIndex() == streamIndex) {
                return track.getTrackType();
            }
        }
        return -1;
    }

    /**
     * 应用全局 Apollo SDK 参数
     * <p>
     * 例如:
     * <ol>
     *     <li>设置硬件加速
     *     <li>设置缓存目录
     * </ol>
     *
     * @param context 应用上下文, 用于获取缓存目录
     */
    private void applyGlobalOptions(Context context) {
        // 设置开启硬解码
        MediaPlayer.setGlobalOption("rw.global.ap_hwa_enable", "1");
        // 设置缓存目录
        MediaPlayer.setGlobalOption("rw.global.cache_dir", context.getCacheDir().getAbsolutePath() + "/.apolloCache");
    }

    /**
     * 注册监听器
     */
    private void registerListeners() {
        // 播放准备完成时调用
        mediaPlayer.setOnPreparedListener(eventListener);
        // 播放完成时调用
        mediaPlayer.setOnCompletionListener(eventListener);
        // 播放发生错误时调用
        mediaPlayer.setOnErrorListener(eventListener);
        // 播放发生信息时调用
        mediaPlayer.setOnInfoListener(eventListener);
        // 播放缓冲更新时调用
        mediaPlayer.setOnBufferingUpdateListener(eventListener);
        // 字幕更新时调用
        mediaPlayer.setOnTimedTextListener(eventListener);
        // 拖动完成时调用
        mediaPlayer.setOnSeekCompleteListener(eventListener);
        // 播放视频时返回大小的改变
        mediaPlayer.setOnVideoSizeChangedListener(eventListener);
        // 设置单个媒体文件循环播放时的监听器
        mediaPlayer.setOnAutoReplayListener(eventListener);
        // 缓存位置更新时调用
        mediaPlayer.setOnCachedPositionsListener(eventListener);
        // 字幕更新时调用
        mediaPlayer.setSubtitleListener(eventListener);
        // 统计信息回调
        mediaPlayer.setStatisticHelper(eventListener);
    }

    /**
     * 应用实例级 Apollo SDK 参数
     * <p>
     * 例如:
     * <ol>
     *     <li>关闭专属解码器
     *     <li>开启原生渲染
     *     <li>屏蔽不需要的回调事件
     * </ol>
     */
    private void applyInstanceOptions() {
        // 关闭专属解码器
        mediaPlayer.setOption("rw.instance.ap_cache3", "0");
        // 开启HDR
        mediaPlayer.setOption("rw.instance.enable_hdr", "1");
        // 开启原生渲染
        mediaPlayer.setOption("rw.instance.native_render", "1");
        // 屏蔽不需要的回调事件
        mediaPlayer.setOption("rw.instance.ignored_event_ids", "902,621,901,602,603,604,605,606,612,613,904,607");
    }

    /**
     * 获取当前实例的播放参数管理器
     *
     * @return 播放参数管理器
     */
    public MediaPlayerOptions getOptions() {
        // The same options object is returned for the whole life of this player.
        return options;
    }

    @Override
    public void accSeekTo(long msec, boolean accurate) {
        if (null == mediaPlayer) {
            return;
        }
        // The position is narrowed to int milliseconds for the SDK, which caps it at
        // Integer.MAX_VALUE, about 24.8 days.
        mediaPlayer.seekTo((int) msec, accurate);
    }

    public void addSubtitle(String url, EsMap config) {
        // Any null argument makes the call a no-op.
        if (null == mediaPlayer || null == url || null == config) return;
        try {
            // Packs lang, type, id and headers from config, plus the url, into one JSON object
            // sent as a single option value.
            JSONObject subtitle = new JSONObject();
            subtitle.put("subtitle_lang",    config.getString("lang"));
            subtitle.put("subtitle_type",    config.getString("type"));
            subtitle.put("subtitle_url",     url);
            subtitle.put("subtitle_id",      config.getString("id"));
            subtitle.put("subtitle_headers", config.getString("headers"));
            String result = subtitle.toString();
            // 设置外挂字幕
            int returnCode = mediaPlayer.setOption("rw.instance.add_subtitle", result);
            // The SDK return code is only logged in debug builds and never reaches the caller.
            if (debugEnabled) Log.d("ApolloMediaPlayer", "设置字幕" + "结果 " + returnCode);
        } catch (JSONException e) {
            Log.e("ApolloMediaPlayer", "设置外挂字幕" + "失败 " + e.getMessage());
        }
    }

    /**
     * Turns subtitles off by selecting index -1, the same option value deselectTrack uses for a
     * subtitle track.
     */
    public void closeTimedFile() {
        if (null == mediaPlayer) {
            return;
        }
        // 结束当前字幕
        mediaPlayer.setOption("rw.instance.select_subtitle", "-1");
    }
    @Override
    public void deselectTrack(int track) {
        if (null == mediaPlayer) {
            return;
        }
        int resultCode = -1;
        // The stream index is mapped to a type through findTrackType. Types other than 2 and 3,
        // including -1 for an unknown index, fall through the switch and send nothing.
        int type = findTrackType(track);
        switch (type) {
            case 2:
                // Deselecting sends -1 regardless of which audio stream index was passed.
                resultCode = mediaPlayer.setOption("rw.instance.select_audio", "-1");
                if (debugEnabled) Log.d("ApolloMediaPlayer", "deselectTrack" + " 音频 " + track + " , 结果 " + resultCode);
                break;
            case 3:
                resultCode = mediaPlayer.setOption("rw.instance.select_subtitle", "-1");
                if (debugEnabled) Log.d("ApolloMediaPlayer", "deselectTrack" + " 字幕 " + track + " , 结果 " + resultCode);
                break;
        }
    }

    public boolean isAudioEffectSupported() {
        // Support is a process-wide feature flag and counts only when the value is exactly "1".
        String no = MediaPlayer.getGlobalOption("ro.global.feature.aem_effect");
        boolean supported = no.equals("1");
        if (debugEnabled) Log.d("ApolloMediaPlayer", "是否支持音效 " + supported);
        return supported;
    }

    public void dispatchBufferingUpdate(int percent) {
        notifyOnBufferingUpdate(percent);
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (null == mediaPlayer) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public String getDataSource() {
        return null;
    }

    @Override
    public long getDuration() {
        if (null == mediaPlayer) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    @Override
    public MediaInfo getMediaInfo() {
        return null;
    }

    @Override
    public int getSelectedTrack(int trackType) {
        if (null == mediaPlayer) {
            return -1;
        }
        // The default "-1" is kept for track types other than 2 and 3, so those return -1.
        String result = "-1";
        switch (trackType) {
            case 2:
                // This log shows getAudioTrackIndex, but the value returned comes from the
                // current_audio option read on the next line.
                if (debugEnabled) Log.d("ApolloMediaPlayer", "getSelectedTrack" + " 音频" + " , 结果 " + mediaPlayer.getAudioTrackIndex());
                result = mediaPlayer.getOption("ro.instance.current_audio", "-1");
                break;
            case 3:
                result = mediaPlayer.getOption("ro.instance.current_subtitle", "-1");
                break;
        }
        if (debugEnabled) Log.d("ApolloMediaPlayer", "getSelectedTrack" + " " + trackType + " , 结果 " + result);
        // The option string becomes the stream index, for example "1" gives 1 and "-1" gives -1.
        return Integer.parseInt(result);
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        if (null == mediaPlayer) {
            return null;
        }
        // Invalid metadata or an empty track list yields an empty array, so findTrackType can loop
        // over it. null is returned only when there is no player.
        ApolloMetaData metaData = mediaPlayer.getApolloMetaData();
        String debug = metaData.toString();
        if (debugEnabled) Log.d("ApolloMediaPlayer", "ApolloMetaData" + " " + debug);
        if (metaData.isValid && metaData.trackList.size() > 0) {
            int index = 0;
            ITrackInfo[] result = new ITrackInfo[metaData.trackList.size()];
            for (ApolloMetaData.TrackInfo trackInfo : metaData.trackList) {
                // Each SDK track is wrapped in ApolloTrackInfo, keeping the SDK's order.
                result[index++] = new ApolloTrackInfo(trackInfo);
                if (debugEnabled) Log.d("ApolloMediaPlayer", "TrackInfo" + " " + trackInfo);
            }
            return result;
        } else {
            return new ITrackInfo[0];
        }
    }

    @Override
    public int getVideoHeight() {
        if (null == mediaPlayer) {
            return 0;
        }
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoSarDen() {
        // Sample aspect ratio is always reported as 1:1 here, independent of the values passed to
        // dispatchVideoSizeChanged.
        return 1;
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoWidth() {
        if (null == mediaPlayer) {
            return 0;
        }
        return mediaPlayer.getVideoWidth();
    }

    public void dispatchCachedPositions(Map<Integer, Integer> cachedPositions) {
        notifyOnCachedPositions(cachedPositions);
    }

    public void dispatchCompletion() {
        notifyOnCompletion();
    }

    @Override
    public boolean isLooping() {
        if (null == mediaPlayer) {
            return false;
        }
        // Reads back the option that setLooping writes. Only "1" means looping, and a null value
        // compares unequal and gives false.
        return Objects.equals(mediaPlayer.getOption("rw.instance.set_looping"), "1");
    }

    @Override
    public boolean isPlayable() {
        if (null == mediaPlayer) {
            return false;
        }
        return mediaPlayer.isPlayable();
    }

    @Override
    public boolean isPlaying() {
        if (null == mediaPlayer) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    public boolean dispatchError(int what, int extra) {
        return notifyOnError(what, extra);
    }

    /**
     * Unlike the error path, the extra info is a String here and is passed through unchanged.
     */
    public boolean dispatchInfo(int what, String extra) {
        return notifyOnInfo(what, extra);
    }

    public void dispatchPrepared() {
        // Listeners are notified before the debug lines query decoder and HDR options.
        notifyOnPrepared();
        if (debugEnabled) {
            // 1: 硬解码，0: 软解码，-1: 未知。
            Log.d("ApolloMediaPlayer", "onPrepared" + " 视频解码类型 1:硬解, 0:软解, -1:未知。" + " " + "结果：" + mediaPlayer.getOption("ro.instance.decode_video_use_mediacodec"));
            Log.d("ApolloMediaPlayer", "该视频是否为HDR" + " " + mediaPlayer.getOption("ro.metadata.is_hdr"));
        }
    }

    public void dispatchSeekComplete() {
        notifyOnSeekComplete();
    }

    public void dispatchTimedBitmap(IjkTimedBitmap bitmap) {
        notifyOnTimedBitmap(bitmap);
    }

    public void dispatchTimedText(IjkTimedText text) {
        notifyOnTimedText(text);
    }

    public void dispatchVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        notifyOnVideoSizeChanged(width, height, sarNum, sarDen);
    }

    @Override
    public void pause() throws IllegalStateException {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.pause();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.prepareAsync();
    }

    public void applyAudioEffect(int type) {
        // Effects are applied only when a player exists and the global feature flag reports
        // support. -1 clears effects, 1 to 3 pick preset strings, and any other type sends
        // nothing.
        if (null != mediaPlayer && isAudioEffectSupported()) {
            if (debugEnabled) Log.d("ApolloMediaPlayer", "设置音效" + " " + type);
            switch (type) {
                case -1:
                    mediaPlayer.setOption("rw.instance.aem_effects", "none");
                    break;
                case 1:
                    // bass=mod=1
                    mediaPlayer.setOption("rw.instance.aem_effects", "bass=mod=1");
                    break;
                case 2:
                    // sr=mod=1
                    mediaPlayer.setOption("rw.instance.aem_effects", "sr=mod=1");
                    break;
                case 3:
                    // dlgenh=voc=1
                    mediaPlayer.setOption("rw.instance.aem_effects", "dlgenh=voc=1");
                    break;
            }
        }
    }

    public void setAudioPlayUrl(String url) {
        if (null == mediaPlayer) {
            return;
        }
        // 设置音频播放地址
        mediaPlayer.setOption("rw.instance.set_audio_play_url", url);
    }

    @Override
    public void release() {
        if (null == mediaPlayer) {
            return;
        }
        if (debugEnabled) Log.d("ApolloMediaPlayer", "release start");
        // The elapsed time is measured only for the debug log and does not affect release.
        long start = System.currentTimeMillis();
        mediaPlayer.release();
        long end = System.currentTimeMillis();
        if (debugEnabled) Log.d("ApolloMediaPlayer", "release 耗时：" + (end - start));
    }

    @Override
    public void reset() {
        if (null == mediaPlayer) {
            return;
        }
        if (debugEnabled) Log.d("ApolloMediaPlayer", "reset start");
        long start = System.currentTimeMillis();
        mediaPlayer.reset();
        long end = System.currentTimeMillis();
        if (debugEnabled) Log.d("ApolloMediaPlayer", "reset 耗时：" + (end - start));
    }

    public void setDoviProfile(int profile) {
        if (null == mediaPlayer) {
            return;
        }
        // The profile is sent as its decimal string, for example 8 becomes "8".
        mediaPlayer.setOption("rw.instance.dovi_profile", String.valueOf(profile));
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (null == mediaPlayer) {
            return;
        }
        // Same int narrowing as accSeekTo, but without the accurate flag.
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public void selectTrack(int track) {
        if (null == mediaPlayer) {
            return;
        }
        int resultCode = -1;
        // The stream index itself is sent as the selection value once its type is known to be 2 or
        // 3. Any other type sends nothing.
        int type = findTrackType(track);
        switch (type) {
            case 2:
                resultCode = mediaPlayer.setOption("rw.instance.select_audio", String.valueOf(track));
                if (debugEnabled) Log.d("ApolloMediaPlayer", "selectTrack" + " 音频 " + track + " , 结果 " + resultCode);
                break;
            case 3:
                resultCode = mediaPlayer.setOption("rw.instance.select_subtitle", String.valueOf(track));
                if (debugEnabled) Log.d("ApolloMediaPlayer", "selectTrack" + " 字幕 " + track + " , 结果 " + resultCode);
                break;
        }
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.setDataSource(path);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.setDisplay(sh);
    }

    @Override
    public void setInitPlayTime(long initPlayTime) {
        if (null == mediaPlayer) {
            return;
        }
        // 设置起始播放时间
        mediaPlayer.setInitPlaybackTime((int) initPlayTime);
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
    }

    @Override
    public void setLogEnabled(boolean enable) {
    }

    @Override
    public void setLooping(boolean isLooping) {
        // Looping is stored as the option "1" or "0", the same key isLooping reads back.
        if (null == mediaPlayer) {
            return;
        }
        // 设置是否循环播放
        mediaPlayer.setOption("rw.instance.set_looping", isLooping ? "1" : "0");
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (null == mediaPlayer) {
            return;
        }
        // 播放时保持屏幕常亮
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setSpeed(float speed) {
        if (null == mediaPlayer) {
            return;
        }
        // 设置播放速率
        int code = mediaPlayer.setOption("rw.instance.set_playback_speed", String.valueOf(speed));
        // 若修改失败，返回<0
        if (code > -1) {
            // Cached only when the SDK returns 0 or more. For example, if setSpeed(1.5f) gets -1,
            // getSpeed keeps its previous value.
            this.speed = speed;
        }
        // Logs the requested speed even when the SDK rejected it.
        if (debugEnabled) Log.d("ApolloMediaPlayer", "setSpeed " + speed + " , " + "结果 " + code);
    }

    @Override
    public void setSurface(Surface surface) {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void start() throws IllegalStateException {
        if (null == mediaPlayer) {
            return;
        }
        mediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        if (null == mediaPlayer) {
            return;
        }
        if (debugEnabled) Log.d("ApolloMediaPlayer", "stop start");
        long start = System.currentTimeMillis();
        // Timing around stop exists only for the debug log.
        mediaPlayer.stop();
        long end = System.currentTimeMillis();
        if (debugEnabled) Log.d("ApolloMediaPlayer", "stop 耗时：" + (end - start));
    }
}
