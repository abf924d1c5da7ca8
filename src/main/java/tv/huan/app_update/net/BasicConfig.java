package tv.huan.app_update.net;

/**
 * Process-wide settings of the update SDK, filled by InitManager.init.
 */
public class BasicConfig {

    /** Folder the update APK is downloaded into; empty until the downloader is set up. */
    public static String DOWNLOAD_PATH;

    /** App key and secret the update server knows the app by; sent with every request. */
    public static String SILENCE_API_KEY;

    public static String SILENCE_SECRET_KEY;

    public static String CHANNEL_CODE;

    /** True selects the release update server, false the debug one. */
    public static boolean IS_RELEASE = true;

    public static class SWITCH {

        /** Turns the SDK's LogUtils output on. */
        public static boolean SWITCH_LOG = false;
    }
}
