/*
 * Static entry point for a native media player library. It loads the player's native libraries
 * once, hands the app context and private files path to native code, pushes an optional delegate
 * and log listener, and keeps global network-type options updated from connectivity broadcasts. A
 * listener or delegate set before initialize is stored and applied when initialize succeeds; UNET
 * setup refuses to run until then. The HDR checks combine a codec-level answer from CodecHelper
 * with the default display's HDR capabilities, which are cached after the first successful read.
 * Version info is read from named ELF sections of the player library, falls back to plain version
 * files, and is cached per library path.
 */
package com.MelvaLor.Apollo;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.MelvaLor.Apollo.annotations.Keep;
import com.MelvaLor.Apollo.annotations.NonNull;
import com.MelvaLor.Apollo.annotations.Nullable;
import com.MelvaLor.Apollo.auth.AuthChecker;
import com.MelvaLor.Apollo.log.ApolloLogListener;
import com.MelvaLor.Apollo.log.LogApolloAction;
import com.MelvaLor.Apollo.support.NativeSupport;
import com.MelvaLor.Apollo.util.ApolloLog;
import com.MelvaLor.Apollo.util.CodecHelper;
import com.MelvaLor.Apollo.util.ElfFile;
import com.MelvaLor.Apollo.util.FileUtils;
import com.MelvaLor.Apollo.util.HDRSupportStatus;
import com.MelvaLor.Apollo.util.HwCodecSupportInfo;
import com.MelvaLor.Apollo.util.IOUtils;
import com.MelvaLor.Apollo.util.ThreadPool;
import com.MelvaLor.Apollo.util.VideoResolution;
import com.uc.base.net.unet.impl.UnetContext;
import com.uc.base.net.unet.impl.UnetEngineManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state and behaviour are static; callers use the class directly and no instance is created in
 * the code shown.
 */
@Keep
public class ApolloSDK {
    public static final String APOLLO_SERIES = "2";
    public static final int EXT_TYPE_CD = 1;
    public static final String EXT_KEY_MOV_SEGMENT_DURATION = "mov_seg_dur";
    public static final String EXT_KEY_APOLLO_STR = "apollo_str";

    public static final int LOG_LEVEL_VERBOSE = 2;
    public static final int LOG_LEVEL_DEBUG = 3;
    public static final int LOG_LEVEL_INFO = 4;
    public static final int LOG_LEVEL_WARN = 5;
    public static final int LOG_LEVEL_ERROR = 6;

    /**
     * Type tags stored in ExtElement.mType to say how its string default should be read; the
     * private ID_INVALID_TYPE uses 0x00 outside this set.
     */
    public static final int ID_BOOL_VALUE_TYPE = 0x01;
    public static final int ID_INT_VALUE_TYPE = 0x02;
    public static final int ID_STRING_VALUE_TYPE = 0x03;
    public static final int ID_FLOAT_VALUE_TYPE = 0x04;
    public static final int ID_DOUBLE_VALUE_TYPE = 0x05;

    /**
     * Pairs a type tag from the ID_*_VALUE_TYPE constants with a key and a default kept as a
     * string whatever the type. For example, the int-typed mov_seg_dur key defaults to the text
     * "0".
     */
    @Keep
    public static class ExtElement {
        public int mType;
        public String mKey;
        public String mDefalutValue;

        public ExtElement(int type, String key, String defaultValue) {
            mType = type;
            mKey = key;
            mDefalutValue = defaultValue;
        }
    }

    private static final String TAG = "ApolloSDK";
    private static final int ID_INVALID_TYPE = 0x00;
    private static final int NETWORK_NO_CONNECTION = -1;
    /**
     * Chooses which FFmpeg library file name getFFmpegSoFullName returns. It is true by default
     * and changes only through setEnableFFmpegSpecialSoName.
     */
    private static boolean gEnableFFmpegSpecialSoName = true;
    /**
     * Holds context.getApplicationContext() once initApplicationContext has run. While it is null,
     * updateCurrentNetworkType does nothing and the connectivity receiver is not registered.
     */
    private static Context sApplicationContext = null;
    /**
     * Set to true only inside the synchronized block of initialize and never reset. Several
     * methods read it without the lock as a fast path, then re-check it under the lock.
     */
    private static boolean sInitialized;
    /**
     * Listener passed to setApolloLogListener before initialization. After initialization
     * succeeds, initialize installs it natively and then clears it to null.
     */
    private static ApolloLogListener sLogListener;
    /**
     * Last value passed to setEnableApolloLogListener. initialize replays it only when it is true
     * and a pending listener exists.
     */
    private static boolean sEnabledLogListener;
    /**
     * Reason for the most recent failed initialize, taken from the library loader or from the link
     * error. A successful initialize resets it to null.
     */
    private static String sInitializeFailDescription;
    /**
     * Counts failed initialize attempts. A later success that finds it nonzero logs an error and
     * resets it to zero.
     */
    private static int sLoadLibFailedCount;
    private static Config sConfig;
    /**
     * Cache for the default display's HDR types. It is filled only by a read that reaches the
     * display on API 26 or higher.
     */
    private static int[] sHdrCapabilities;
    /**
     * The list getCDKeys returns as is, so every caller shares this one mutable list with its two
     * seeded entries.
     */
    private static List<ExtElement> mCDKeys = new ArrayList<>();
    static {
        // 视频段长
        mCDKeys.add(new ExtElement(ID_INT_VALUE_TYPE, ApolloSDK.EXT_KEY_MOV_SEGMENT_DURATION, "0"));
        mCDKeys.add(new ExtElement(ID_STRING_VALUE_TYPE, ApolloSDK.EXT_KEY_APOLLO_STR, ""));
    }

    public static final String[] LIBS_PATHS = new String[]{"apollo1/", "apollo2/"};
    /**
     * Created lazily under the VersionInfo.class lock and keyed by native library path. It holds
     * only successful lookups.
     */
    private static Map<String, VersionInfo> sVersionInfoMap;

    /**
     * Fixed file name that loadVersionInfoFromSoFile looks for inside the native library
     * directory.
     */
    public static String getPlayerSoFullName() {
        return "libu3player.so";
    }
    /**
     * Returns libapolloffmpeg.so while gEnableFFmpegSpecialSoName is true and libffmpeg.so once it
     * is set to false.
     */
    public static String getFFmpegSoFullName() {
        return gEnableFFmpegSpecialSoName ? "libapolloffmpeg.so" : "libffmpeg.so";
    }

    /**
     * @hide
     */
    @Keep
    public enum NetworkModuleType {

        FOSSA(1)
        , UNET(2)
        , FFMPEG(3)
        , UNET2(4);

        private int type;

        NetworkModuleType(int type) {
            this.type = type;
        }

        public int asInt() {
            return type;
        }

        public String asString() {
            return String.valueOf(type);
        }
    }

    /**
     * Deprecated holder of option key strings that also inherits the keys of ApolloOptionKey. Each
     * key is a dotted name whose first two parts are ro or rw, then global or instance.
     */
    @Deprecated
    @Keep
    public static class Option extends ApolloOptionKey {
        public static final String GLOBAL_RO_FEATURE_M3U8DISCONTINUITY = "ro.global.feature.m3u8_discontinuity";
        public static final String GLOBAL_RO_FEATURE_RENDERING_FEATURE = "ro.global.feature.rendering_filter";
        public static final String GLOBAL_RW_CACHE_DIRECTORY = "rw.global.cache_dir";
        public static final String GlobalSettingKey_HLSMaxReload = "rw.global.hls_max_reload";
        public static final String INSTANCE_AEM_EFFECT = "rw.instance.aem_effects";
        public static final String INSTANCE_AUDIO_BUFFER_DURATION_MS = "ro.instance.audio_buf_duration";
        public static final String INSTANCE_AUTO_DETECT_DOLBY_VISION_PROFILE = "rw.instance.auto_detect_dovi_profile";
        public static final String INSTANCE_CACHE_KEY = "rw.instance.cache_key";
        public static final String INSTANCE_DETECT_NOISE = "rw.instance.detect_noise";
        public static final String INSTANCE_DOLBY_VISION_PROFILE = "rw.instance.dovi_profile";
        public static final String INSTANCE_DROP_VIDEO_FIRST_FRAME = "rw.instance.drop_video_first_frame";
        public static final String INSTANCE_ENABLE_HDR = "rw.instance.enable_hdr";
        public static final String INSTANCE_ENABLE_HDR_TONE_MAPPING = "rw.instance.enable_hdr_tone_mapping";
        public static final String INSTANCE_ENABLE_LIVE_CATCH_UP_FRAME = "rw.instance.enable_live_catch_up_frame";
        public static final String INSTANCE_GENERATE_PREVIEW_IMAGE = "rw.instance.generate_preview_image";
        public static final String INSTANCE_MEDIA_BUFFER_DURATION_MS = "ro.instance.media_buf_duration";
        public static final String INSTANCE_NATIVE_RENDER = "rw.instance.native_render";
        public static final String INSTANCE_PREFER_INTERNAL_RENDER_FOR_GRAPHIC_SUBTITLE = "rw.instance.prefer_internal_render_for_graphic_subtitle";
        public static final String INSTANCE_PREFER_INTERNAL_RENDER_FOR_TEXT_SUBTITLE = "rw.instance.prefer_internal_render_for_text_subtitle";
        public static final String INSTANCE_RO_DECODER_TYPE = "ro.instance.decode_video_use_mediacodec";
        public static final String INSTANCE_RO_HARDWARE_DECODER_ERROR_CODE = "ro.instance.decode_video_error_message";
        public static final String INSTANCE_RO_VIDEO_CACHE_FILE_PATH = "ro.instance.cache_file_path";
        public static final String INSTANCE_RO_VIDEO_CODEC_NAME = "ro.instance.datasouce_video_codec_name";
        public static final String INSTANCE_RO_VIDEO_CODEC_PROFILE_NAME = "ro.instance.datasouce_video_codec_profile_name";
        public static final String INSTANCE_RW_AUDIO_MODE = "rw.instance.enable_audio_mode";
        public static final String INSTANCE_RW_BACKGROUND_PLAYING = "rw.instance.enable_bg_playing";
        public static final String INSTANCE_RW_BACKUP_DNS_RECORD = "rw.instance.backup_dnsrecord";
        public static final String INSTANCE_RW_CACHE_MBIN_MOBILE = "rw.instance.cellular_cache_size";
        public static final String INSTANCE_RW_DLBUFFER_LIMIT_OPEN = "rw.instance.dl_buffer_limit_open";
        public static final String INSTANCE_RW_DLBUFFER_MAX_TIME_US = "rw.instance.dl_buffer_max_time_us";
        public static final String INSTANCE_RW_DLBUFFER_MIN_TIME_US = "rw.instance.dl_buffer_min_time_us";
        public static final String INSTANCE_RW_ENABLE_CACHE_IN_CELLULAR = "rw.instance.cache_in_cellular";
        public static final String INSTANCE_RW_ENABLE_CACHE_PROTOCOL = "rw.instance.ap_cache3";
        public static final String INSTANCE_RW_ENABLE_CONCURRENT_CONNECTION = "rw.instance.start_multi_segment_at_the_beginning";
        public static final String INSTANCE_RW_MAX_CONCURRENT_CONNECTION_COUNT = "rw.instance.playdl_multi_segment_strategy";
        public static final String INSTANCE_RW_PLAYBACK_SPEED = "rw.instance.set_playback_speed";
        public static final String INSTANCE_RW_POST_BODY = "rw.instance.url_post_body";
        public static final String INSTANCE_RW_PREFER_REDIRECT_URL = "rw.instance.config_dest_url";
        public static final String INSTANCE_RW_SWITCH_VIDEO_FINISHED = "rw.instance.switchvideo_finished";
        public static final String INSTANCE_SET_IGNORED_EVENT_IDS = "rw.instance.ignored_event_ids";
        public static final String INSTANCE_SET_SWITCH_VIDEO_COMPARISON = "rw.instance.set_switch_video_comp";
        public static final String INSTANCE_SET_SWITCH_VIDEO_COMPARISON_INFO = "rw.instance.set_switch_video_comp_info";
        public static final String INSTANCE_SET_VIDEO_CORNER_RADIUS_RATIO = "rw.instance.set_video_corner_radius_ratio";
        public static final String INSTANCE_SMOOTH_SWITCH_MAX_DURATION_MS = "rw.instance.smooth_switch_max_dur_ms";
        public static final String INSTANCE_SMOOTH_SWITCH_VIDEO = "rw.instance.smooth_switch_video";
        public static final String INSTANCE_SOUND_EFFECT = "rw.instance.audio_filters";
        public static final String INSTANCE_SUBTITLE_TIME_DIFF_MS = "rw.instance.subtitle_time_diff_ms";
        public static final String INSTANCE_THUMBNAILS_BASE_DIR = "rw.instance.thumbs_base_dir";
        public static final String INSTANCE_THUMBNAILS_CLEAR_ON_STOP = "rw.instance.thumbs_clear_on_stop";
        public static final String INSTANCE_VIDEO_BUFFER_DURATION_MS = "ro.instance.video_buf_duration";
        public static final String InstanceSettingKey_HLSMaxReload = "rw.instance.hls_max_reload";
    }

    /**
     * Starts as true, so checkAuthorization reports authorized until checkSDKAuth runs during
     * initialize. It is volatile so that a write from the auth listener callback is visible to
     * readers on other threads.
     */
    private static volatile boolean sIsAuthorized = true;

    /**
     * Returns the current flag without re-checking; it reflects the last result from checkSDKAuth
     * or from the auth listener.
     */
    public static boolean checkAuthorization() {
        return sIsAuthorized;
    }

    /**
     * Registers the result listener before the synchronous check, so a verdict delivered through
     * the listener is not missed while the first check is running.
     */
    private static void checkSDKAuth(final Context context) {
        // The licence server's later verdict replaces the first answer.
        AuthChecker.setAuthListener(new AuthChecker.AuthListener() {
            @Override
            public void onAuthResult(boolean success) {
                sIsAuthorized = success;
            }
        });
        // The && short-circuits: if setConfig was not called before initialize, AuthChecker is
        // never consulted and the flag becomes false.
        sIsAuthorized = sConfig != null && AuthChecker.checkAuthorization(context, sConfig);
    }

    /**
     * @param context the current context
     * @return the {@link HDRSupportStatus}
     */
    @SuppressLint("NewApi")
    public static HDRSupportStatus checkDolbyVisionDecoderSupport(Context context) {
        // A DETECTING result from the decoder check is returned unchanged without looking at the
        // display. Any other decoder result is not used further; the display capabilities alone
        // decide between SUPPORTED and NOT_SUPPORTED.
        HDRSupportStatus decoderSupported = CodecHelper.checkDolbyVisionDecoderSupport();
        if (decoderSupported == HDRSupportStatus.DETECTING) {
            return decoderSupported;
        }

        // A null array gives NOT_SUPPORTED. This happens below API 26, with a null context, or
        // with no display service or default display.
        final int[] hdrTypes = loadHdrCapabilityTypes(context);
        if (hdrTypes != null) {
            for (int type : hdrTypes) {
                if (type == android.view.Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION) {
                    ApolloLog.i(TAG, "Dolby Vision is supported!");
                    return HDRSupportStatus.SUPPORTED;
                }
            }
        }
        return HDRSupportStatus.NOT_SUPPORTED;
    }

    /**
     * Follows the same two-step pattern as the DOLBY_VISION check, but the display counts as
     * PQ-capable if it reports either HDR10 or HDR10_PLUS. codecName and pixFormat only reach the
     * decoder check and the log line.
     */
    public static HDRSupportStatus checkPqHdrSupported(Context context, String codecName, String pixFormat) {
        HDRSupportStatus decoderSupported = CodecHelper.checkPqHdrDecoderSupport(codecName, pixFormat);
        if (decoderSupported == HDRSupportStatus.DETECTING) {
            return decoderSupported;
        }

        final int[] hdrTypes = loadHdrCapabilityTypes(context);
        if (hdrTypes != null) {
            for (int type : hdrTypes) {
                if (type == android.view.Display.HdrCapabilities.HDR_TYPE_HDR10
                        || type == android.view.Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS) {
                    ApolloLog.i(TAG, "PQ HDR is supported! codecName:" + codecName + ", pixelFormat:" + pixFormat);
                    return HDRSupportStatus.SUPPORTED;
                }
            }
        }
        return HDRSupportStatus.NOT_SUPPORTED;
    }

    /**
     * Follows the same two-step pattern with the HLG display type. Only the decoder-level check
     * uses codecName and pixFormat.
     */
    public static HDRSupportStatus checkHlgHdrSupport(Context context, String codecName, String pixFormat) {
        HDRSupportStatus decoderSupported = CodecHelper.checkHlgHdrDecoderSupport(codecName, pixFormat);
        if (decoderSupported == HDRSupportStatus.DETECTING) {
            return decoderSupported;
        }

        final int[] hdrTypes = loadHdrCapabilityTypes(context);
        if (hdrTypes != null) {
            for (int type : hdrTypes) {
                if (type == android.view.Display.HdrCapabilities.HDR_TYPE_HLG) {
                    ApolloLog.i(TAG, "HLG HDR is supported! codecName:" + codecName + ", pixelFormat:" + pixFormat);
                    return HDRSupportStatus.SUPPORTED;
                }
            }
        }
        return HDRSupportStatus.NOT_SUPPORTED;
    }

    /**
     * Answers from the cache when it is filled. Otherwise it queries the default display on API 26
     * or higher. Below API 26, and on a null context, missing service or missing display, it
     * returns null without caching, so the next call tries again.
     */
    private static int[] loadHdrCapabilityTypes(Context context) {
        if (sHdrCapabilities != null) {
            return sHdrCapabilities;
        }

        int[] hdrTypes = null;
        if (Build.VERSION.SDK_INT >= 26) {
            if (context == null) return null;

            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (dm == null) {
                return hdrTypes;
            }

            android.view.Display display = dm.getDisplay(android.view.Display.DEFAULT_DISPLAY);
            if (display == null) {
                return hdrTypes;
            }

            // Only this line fills the cache, and the array is stored whether or not it is null.
            hdrTypes = display.getHdrCapabilities().getSupportedHdrTypes();
            sHdrCapabilities = hdrTypes;
            if (sHdrCapabilities != null) {
                ApolloLog.i(TAG, "HDR capabilities: " + Arrays.toString(sHdrCapabilities));
            }
        }
        return hdrTypes;
    }

    /**
     *
     * @return whether SDK has been initialized successfully
     */
    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * 使用ApolloSDK的functions, 前必须显示初始化<p/>
     * 注意,可多次调用, 但注意在业务中必须保证初始化成功再进行其他接口调用,否则可能未知错误
     *
     * @param context application开始时的context
     * @return true 初始化成功,false 初始化失败, SDK不可用
     *         返回之前已初始化成功也将返回true
     */
    public static boolean initialize(Context context) {

        // Unsynchronized fast path. The synchronized block repeats the check so two racing callers
        // cannot both run the native setup.
        if (sInitialized) return true;

        synchronized (ApolloSDK.class) {
            if (sInitialized) return true;

            // Both of these steps run before the native libraries load, so they are repeated on
            // every failed attempt that reaches the lock.
            initApplicationContext(context);
            checkSDKAuth(context);

            // On a load failure, the loader's error text is stored and the count is bumped.
            // sInitialized stays false, so a later call repeats the whole sequence.
            if (!NativeSupport.loadU3playerNativeLibraries(context)) {
                ApolloLog.e(TAG, "NativeSupport.loadU3playerNativeLibraries failed");
                sInitializeFailDescription = NativeSupport.getSoLoadErrorDescription();
                ++sLoadLibFailedCount;
                return false;
            }
            // The context and files path are handed to native code before _nativeInitialize, and
            // after the libraries that provide those natives are loaded.
            initWithContext(context);
            try {
                // An UnsatisfiedLinkError here means the native method is not bound. It is
                // recorded as message;cause and treated like a load failure.
                MediaPlayer._nativeInitialize();
            } catch (UnsatisfiedLinkError e) {
                ApolloLog.e(TAG, "_nativeInitialize failed");
                ++sLoadLibFailedCount;
                sInitializeFailDescription = e.getMessage() + ";" + e.getCause();
                return false;
            }

            // Pushes a delegate registered through setApolloSDKDelegate before initialization; a
            // null delegate is skipped.
            initApolloSDKDelegate();

            // Must be set before the listener replay below: setEnableApolloLogListener only
            // reaches the native option while sInitialized is true.
            sInitialized = true;
            sInitializeFailDescription = null;

            // Replays a listener stored before initialization and then drops the pending
            // reference. The enable flag is replayed only when true and only alongside a pending
            // listener.
            if (sLogListener != null) {
                setApolloLogListenerInternal(sLogListener);
                if (sEnabledLogListener) {
                    setEnableApolloLogListener(sEnabledLogListener);
                }
                sLogListener = null;
            }

            if (sLoadLibFailedCount != 0) {
                ApolloLog.e(TAG, "maybe can not play here because of  not set SURFACE_TYPE_PUSH_BUFFERS");
                sLoadLibFailedCount = 0;
            }

            // Runs after native init because both network monitoring and the codec list load go
            // through the now-loaded native side. Because initialize succeeds at most once, the
            // receiver is registered once.
            monitorNetworkTypeChange();
            CodecHelper.loadCodecList(0);
        }
        return true;
    }

    /**
     * Stored for checkSDKAuth, which reads it only during initialize. Setting it after a
     * successful initialize does not trigger a new check in the code shown.
     */
    public static void setConfig(Config config) {
        sConfig = config;
    }

    /**
     * Before initialization, only the latest listener is kept as pending. After initialization, it
     * is installed immediately.
     */
    public static void setApolloLogListener(ApolloLogListener listener) {

        if (sInitialized) {
            setApolloLogListenerInternal(listener);
            return;
        }

        synchronized (ApolloSDK.class) {
            if (sInitialized) {
                setApolloLogListenerInternal(listener);
                return;
            }

            sLogListener = listener;
        }
    }

    /**
     * Wraps the listener in a LogApolloAction and registers it globally under the action's own
     * type.
     */
    private static void setApolloLogListenerInternal(ApolloLogListener listener) {
        LogApolloAction action = new LogApolloAction(listener);
        MediaPlayer.setGlobalApolloAction(action.getType(), action);
        ApolloLog.i(TAG, "set ApolloLogListener");
    }

    /**
     * Always records the value. It reaches native code only once initialized; otherwise initialize
     * replays it later, under the conditions noted on sEnabledLogListener.
     */
    public static void setEnableApolloLogListener(boolean enabled) {
        sEnabledLogListener = enabled;

        if (sInitialized) {
            MediaPlayer.setGlobalOption("rw.global.enable_alog_listener",
                                        enabled ? "1" : "0");
            ApolloLog.i(TAG, "enable ApolloLogListener: " + enabled);

        } else {

            // Re-checks under the lock in case initialize finished between the first check and
            // here. If it has not, nothing more is done and the stored value waits for initialize.
            synchronized (ApolloSDK.class) {
                if (sInitialized) {
                    MediaPlayer.setGlobalOption("rw.global.enable_alog_listener",
                            enabled ? "1" : "0");
                    ApolloLog.i(TAG, "enable ApolloLogListener: " + enabled);
                }
            }

        }
    }

    /**
     * 是否生效
     * @param key ApolloOption中定义的key
     * @return true生效, false不生效
     */
    public static boolean isFeatureSupported(String key){
        // Only an option value of exactly "1" counts as supported. Any other value, or null, gives
        // false.
        return "1".equals(MediaPlayer.getGlobalOption(key));
    }

    /**
     * 获得支持的所有功能选项
     * @return 所有选项及其是否生效
     */
    public static Map<String, String> getFeatureOptions(){
        return MediaPlayer.getFeatureOptions();
    }

    /**
     * @hide
     */
    public static Map<String, String> getFeatureOptions(Context context){
        return MediaPlayer.getFeatureOptions(context);
    }

    /**
     * @hide
     */
    public static Map<String, String> getGlobalOptions(){
        return MediaPlayer.getGlobalOptions();
    }
    /**
     * @hide
     */
    public static Map<String, String> getGlobalOptions(Context context){
        return MediaPlayer.getGlobalOptions(context);
    }

    /**
     * Returns a default-constructed info when no H265 decoder is available. Below Lollipop, only
     * availability is checked and the maximum width and height keep their defaults.
     */
    public static HwCodecSupportInfo getH265HwSupportInfo(Context context) {
        HwCodecSupportInfo info = new HwCodecSupportInfo();

        if (!CodecHelper.isH265DecoderAvailable()) {
            return info;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VideoResolution maxSupportedResolution = CodecHelper.getH265HwSupportMaxResolution(context);
            info.setMaxWidth(maxSupportedResolution.width);
            info.setMaxHeight(maxSupportedResolution.height);
        }

        return info;
    }

    // 初始化ApolloSDKDelegate,这样native层可以和java层互相调用
    private static void initApolloSDKDelegate() {
        // With no delegate there is nothing to pass. A missing native method is logged as a
        // warning and initialization carries on.
        if (sApolloSDKDelegate == null) {
            return;
        }
        try {
            _nativeSetApolloSDKDelegate(sApolloSDKDelegate);
        } catch (UnsatisfiedLinkError e) {
            ApolloLog.w(TAG, "_nativeSetApolloSDKDelegate method not found." + e);
        }
    }

    /**
     * Stores the application context rather than the caller's context. A null context throws
     * NullPointerException when getApplicationContext is called.
     */
    public static void initApplicationContext(@NonNull Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    @Nullable
    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    /**
     * When NativeSupport lists libraries it is loading, builds one line per library with its MD5,
     * size and modification time, followed by the loader's error text. With no such libraries, it
     * returns the stored failure text, which is null after a successful initialize.
     */
    public static String getInitializeFailDescription() {
        StringBuilder descriptions = new StringBuilder();

        List<String> libPaths = NativeSupport.getLoadingLibList();
        if (!libPaths.isEmpty()) {
            descriptions.append("apollo lib hash:\n");
            for (String libFullName : libPaths) {
                String hash = fileMd5Hex(libFullName);
                File f = new File(libFullName);
                descriptions.append(libFullName).append(", hash:").append(hash).append(", fileSize:")
                        .append(f.length()).append(", lastModified:").append(f.lastModified())
                        .append("\n");
            }
            return descriptions.append(NativeSupport.getSoLoadErrorDescription()).append("\n")
                    .toString();
        }
        return sInitializeFailDescription;
    }

    /**
     * Hashes the file in 1024-byte chunks. Any exception, including a missing file, prints the
     * trace and returns an empty string; the stream is closed in finally either way.
     */
    private static String fileMd5Hex(String libFullName) {
        FileInputStream in = null;
        try {

            in = new FileInputStream(libFullName);

            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");

            int len;
            do {
                // A zero-length read skips the update. Only -1, the end of the stream, ends the
                // loop.
                len = in.read(buffer);
                if (len > 0) {
                    digest.update(buffer, 0, len);
                }
            } while (len != -1);

            byte[] byteArray = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : byteArray) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading one to
                // keep two. For example, byte 0x0A becomes 0x10A, then "10a", then "0a".
                hexString.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
            }
            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            IOUtils.closeSilently(in);
        }
    }

    /**
     * Uses the passed context as is. The files path comes from getFilesDir on a wrapper around it.
     * If the native setter is missing, the private_files_dir option is also skipped, since both
     * calls share one try block.
     */
    static void initWithContext(Context context) {

        Context appCtx = context;
        ContextWrapper cw = new ContextWrapper(appCtx);

        String privateFilesPath = cw.getFilesDir().getPath();
        ApolloLog.d(TAG, "private path is " + privateFilesPath);

        try {
            MediaPlayer._nativeSetContextAndFilesPath(appCtx, privateFilesPath);
            MediaPlayer.setGlobalOption("rw.global.private_files_dir", privateFilesPath);
        } catch (UnsatisfiedLinkError e) {
            ApolloLog.w(TAG, "_nativeSetContextAndFilesPath method not found." + e);
        }
    }

    /**
     * Runs on a cached thread pool. It first writes the current network type, then registers the
     * connectivity receiver on the application context; registration errors are printed and
     * ignored.
     */
    private static void monitorNetworkTypeChange() {
        ThreadPool.getCachedThreadExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                updateCurrentNetworkType();
                if (sApplicationContext != null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    try {
                        sApplicationContext.registerReceiver(sNetworkReceiver, filter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * With an active network, writes its type under connectivity_network_type and its subtype
     * under connectivity_network_subtype. For example, type 1 and subtype 0 give "1" and "0". With
     * no active network, only the type key is written, as -1.
     */
    private static void updateCurrentNetworkType() {
        if (sApplicationContext != null) {
            NetworkInfo networkInfo = MediaPlayer.getActiveNetworkInfo(sApplicationContext);
            String settingKey = "rw.global.connectivity_network_type";
            String settingValue = String.valueOf(NETWORK_NO_CONNECTION);
            if (networkInfo != null) {
                settingValue = String.valueOf(networkInfo.getType());
                MediaPlayer.setGlobalOption(settingKey, settingValue);
                settingKey = "rw.global.connectivity_network_subtype";
                settingValue = String.valueOf(networkInfo.getSubtype());
            }
            MediaPlayer.setGlobalOption(settingKey, settingValue);
        }
    }


    /**
     * Reacts only to connectivity-change broadcasts; null arguments and other actions are ignored.
     */
    private static class NetworkReceiver extends BroadcastReceiver {

        public NetworkReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // A missing EXTRA_NO_CONNECTIVITY extra counts as false, which leads to a full
                // query of the active network.
                final boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                // The option writes run on the thread pool rather than in onReceive. When there is
                // no connectivity, only the type is set to -1 and the subtype keeps its last
                // value.
                ThreadPool.getCachedThreadExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (noConnectivity) {
                            MediaPlayer.setGlobalOption(
                                    "rw.global.connectivity_network_type",
                                    String.valueOf(NETWORK_NO_CONNECTION));
                        } else {
                            updateCurrentNetworkType();
                        }
                    }
                });
            }
        }
    }

    /**
     * The single receiver instance that monitorNetworkTypeChange registers.
     */
    private static NetworkReceiver sNetworkReceiver = new NetworkReceiver();

    private static native void _nativeSetApolloSDKDelegate(Object delegate);
    /**
     * The first file name tried when looking for the plain-file version; libversion.so is the
     * fallback.
     */
    private static final String LIBS_LOCK = ".lock";

    /**
     * Tries the names in order and reads the first file that exists. It returns null when none
     * exists; a file that exists but is empty is still read and returned.
     */
    @Nullable
    private static String loadFileContent(String libPath, String[] names) {
        File file = null;
        for (String name : names) {
            File candidate = new File(libPath, name);
            if (candidate.exists()) {
                file = candidate;
                break;
            }
        }
        if (file == null) {
            return null;
        } else {
            return FileUtils.readFile(file);
        }
    }

    /**
     * Goes through the per-path cache, so repeated calls do not reopen the library. It returns
     * null when neither source yields a version.
     */
    @Nullable
    public static String getChildVer() {

        VersionInfo info = loadVersionInfoIfNeeded(getLibraryPath());
        return info == null ? null: info.subVersion;
    }

    @Nullable
    public static String getBuildSeq() {
        VersionInfo info = loadVersionInfoIfNeeded(getLibraryPath());
        return info == null ? null: info.buildSeq;
    }

    @Nullable
    public static String getVersion() {
        VersionInfo info = loadVersionInfoIfNeeded(getLibraryPath());
        return info == null ? null: info.version;
    }

    /**
     * Lookups are serialized on VersionInfo.class. The ELF sections are tried first, then the
     * plain files. A failed lookup is not cached, so the next call tries both sources again.
     */
    private static VersionInfo loadVersionInfoIfNeeded(String libraryPath) {
        synchronized (VersionInfo.class) {
            if (sVersionInfoMap == null) {
                sVersionInfoMap = new HashMap<>();
            }
            VersionInfo info = sVersionInfoMap.get(libraryPath);
            if (info == null) {
                info = loadVersionInfoFromSoFile(libraryPath);
                if (info == null) {
                    info = loadVersionInfoFromFile(libraryPath);
                }
                if (info != null) {
                    sVersionInfoMap.put(libraryPath, info);
                }
            }
            return info;
        }
    }

    static String getLibraryPath() {
        return NativeSupport.getNativeLibraryPath();
    }

    /**
     * The version comes from .lock or libversion.so, and an empty or missing value gives null. The
     * sub version and build sequence may each be null. Elapsed time is logged at verbose level in
     * finally.
     */
    @Nullable
    private static VersionInfo loadVersionInfoFromFile(String libraryPath) {
        long time = System.currentTimeMillis();
        try {
            String version = loadFileContent(libraryPath, new String[]{LIBS_LOCK, "libversion.so"});
            if (StringUtil.isEmpty(version)) {
                return null;
            }

            String childVer = loadFileContent(libraryPath, new String[]{"childVer", "libchildVer.so"});
            String buildSeq = loadFileContent(libraryPath, new String[]{"buildSeq", "libbuildSeq.so"});
            if (StringUtil.isEmpty(version)) {
                return null;
            }
            return new VersionInfo(version, childVer, buildSeq);
        } finally {
            ApolloLog.v(TAG, "load file version cost:" + (System.currentTimeMillis() - time));
        }
    }

    /**
     * Returns null when the player library is missing, its version section is empty or absent, or
     * an IOException occurs. The ElfFile is closed in finally on every path, including early
     * returns.
     */
    @Nullable
    private static VersionInfo loadVersionInfoFromSoFile(String libraryPath) {
        ElfFile elfFile = null;
        long time = System.currentTimeMillis();
        try {
            File player = new File(libraryPath, getPlayerSoFullName());
            if (!player.exists()) {
                return null;
            }

            elfFile = new ElfFile(player);
            String version = getSectionStringValue(elfFile, ".dat.version");
            if (StringUtil.isEmpty(version)) {
                return null;
            }

            String childVer = getSectionStringValue(elfFile, ".dat.subver");
            String buildSeq = getSectionStringValue(elfFile, ".dat.buildseq");
            return new VersionInfo(version, childVer, buildSeq);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeSilently(elfFile);
            ApolloLog.v(TAG, "load so version cost:" + (System.currentTimeMillis() - time));
        }
        return null;
    }

    /**
     * Seeks to the section's file offset and reads up to shSize bytes into a 0x80-byte buffer. It
     * keeps the text up to the first NUL, trimmed. It returns null when the section or channel is
     * missing or reading fails.
     */
    @Nullable
    static String getSectionStringValue(ElfFile elfFile,  String sectionName) {
        String result = null;
        try {
            ElfFile.SectionHeader header = elfFile.getSectionHeaderByName(sectionName);
            FileChannel in = elfFile.getChannel();
            if (in != null && header != null) {
                in.position(header.shOffset);
                ByteBuffer buffer = ByteBuffer.allocate(0x80);
                buffer.order(elfFile.byteOrder);
                ((Buffer) buffer).limit((int) header.shSize);
                ElfFile.readUntilLimit(in, buffer, "failed to read section " + sectionName);
                byte[] array = buffer.array();
                result = ElfFile.readCString(array);
                result = result.trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Immutable result cached per library path. Only version is required to be non-empty by both
     * loaders.
     */
    private static class VersionInfo {
        @Nullable final String version;
        @Nullable final String subVersion;
        @Nullable final String buildSeq;

        public VersionInfo(String version, String subVersion, String buildSeq) {
            this.version = version;
            this.subVersion = subVersion;
            this.buildSeq = buildSeq;
        }
    }

    /**
     * Kept so initialize can push it once the natives are bound. The setter pushes it right away
     * if initialization has already succeeded; a null set afterwards is stored but not pushed,
     * since initApolloSDKDelegate returns early on null.
     */
    private static ApolloSDKDelegate sApolloSDKDelegate = null;
    public static void setApolloSDKDelegate(ApolloSDKDelegate delegate) {
        // 如果已经初始化,则需要设值到底层
        sApolloSDKDelegate = delegate;
        if (isInitialized()) {
            initApolloSDKDelegate();
        }
    }


    /**
     * @hide
     */
    public static void setApolloSoPath(String so_path) {
        // These setters and getters only read and write the shared Global fields; any effect
        // depends on when the library loader reads them.
        Global.gApolloSoPath = so_path;
    }
    // 获取apollo so所在的路径
    public static String getApolloSoPath() {
        return Global.gApolloSoPath;
    }

    // 获取debug apollo的so所在路径
    public static String getApolloDebugSoPath() {
        return Global.gApolloDebugSoPath;
    }
    /**
     * @hide
     */
    @Keep
    public static void setApolloDebugSoPath(String so_path) {
        Global.gApolloDebugSoPath = so_path;
    }

    /**
     * @hide
     */
    @Keep
    public static void setEnableFFmpegSpecialSoName(boolean flag) {
        gEnableFFmpegSpecialSoName = flag;
    }
    /**
     * 设置是否从app lib path load lib
     * 具体需要参考 {@link Global#gLoadFromAppLibPath}
     */
    public static void setLoadLibraryFromAppLibPath(boolean enable) {
        Global.gLoadFromAppLibPath = enable;
    }

    /**
     * 当前是否从app lib加载so，具体需要参考 {@link Global#gLoadFromAppLibPath}
     * @return should load from app lib path
     */
    public static boolean shouldLoadFromAppLibPath() {
        return Global.gLoadFromAppLibPath;
    }

    /**
     * @hide
     */
    public static boolean initUnet(Context context,
                                   String configValue,
                                   boolean sharedFlag,
                                   boolean statusFlag) {
        // Convenience overload with no DNS cache file and log level 0.
        return initUnet(context, configValue, sharedFlag, statusFlag, null, 0);
    }

    /**
     * @hide
     */
    public static boolean initUnet(Context context,
                                   String configValue,
                                   boolean sharedFlag,
                                   boolean statusFlag,
                                   String dnsCacheFilePath,
                                   int logLevel) {
        // Requires a successful initialize; otherwise it logs an error and returns false without
        // touching the engine.
        if (!sInitialized) {
            ApolloLog.e(TAG, "u3player is not initialized, call ApolloSDK.initialize() first");
            return false;
        }

        // Always false here, and passed to setDeferred.
        boolean unetDeferredInit = false;
        UnetEngineManager unetEngineManager = UnetEngineManager.getInstance();

        synchronized (ApolloSDK.class) {
            // The engine is built only from the UNINITIALIZED state. In any other state, later
            // calls skip configuration, so their arguments are ignored and only the FAILED check
            // below decides the result.
            if (unetEngineManager.getState() == UnetEngineManager.EngineState.UNINITIALIZED) {
                Context ctx = context.getApplicationContext();
                // UNET init needs Application Context
                if (ctx instanceof Application) {
                    // The app id is the package name and both version environments are empty
                    // strings; the flags and log level come from the caller.
                    UnetEngineManager.UnetEngineBuilder builder = unetEngineManager.newBuilder((Application) ctx)
                            .setAppId(context.getPackageName())
                            .setVersionEnv("")
                            .setSecureVersionEnv("")
                            .setConfigValue(configValue)
                            .logLevel(logLevel)
                            .setSharedFlag(sharedFlag)
                            .setStatusFlag(statusFlag)
                            .setDnsPersistence(true) // 是否启动dns持久化
                            .setDeferred(unetDeferredInit); // 是否开启dns异步化
                    // A null or empty path adds no extra; otherwise the path is passed through
                    // addExtra.
                    if (!TextUtils.isEmpty(dnsCacheFilePath)) {
                        builder.addExtra(dnsCacheFilePath); // dns 持久化文件
                    }
                    builder.start();

                    // once the UNET context is ready, pass its native pointer to MediaPlayer on the main thread
                    unetEngineManager.runOnInitThread(new UnetEngineManager.EngineReadyCallback() {
                        @Override
                        public void run(UnetContext unetContext) {
                            // Only a positive pointer is forwarded; zero or a negative value
                            // leaves MediaPlayer untouched.
                            final long sztack = unetContext.getNativePointer();
                            if (sztack > 0) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MediaPlayer.setUnetNativePointer(sztack);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Returns false without building anything, so the engine stays UNINITIALIZED
                    // and a later call with an Application context can still start it.
                    ApolloLog.e(TAG, "current context is not Application, UNET must be initialized with application context");
                    return false;
                }
            }
        }

        // Only a FAILED state at this moment gives false; any other state, including the one left
        // after start, returns true.
        if (unetEngineManager.getState() == UnetEngineManager.EngineState.FAILED) {
            ApolloLog.e(TAG, "UNET failed to initialize");
            return false;
        }

        return true;
    }

    /**
     * These three getters read one native clock through MediaPlayer, in milliseconds, microseconds
     * and nanoseconds.
     */
    public static long getApolloTimeMs() {
        return MediaPlayer.getApolloTimeMs();
    }

    public static long getApolloTimeUs() {
        return MediaPlayer.getApolloTimeUs();
    }

    public static long getApolloTimeNs() {
        return MediaPlayer.getApolloTimeNs();
    }

    /**
     * Returns the shared static list itself, not a copy, so a caller's changes are seen by every
     * later caller.
     */
    public static List<ExtElement> getCDKeys() {
        return mCDKeys;
    }
}
