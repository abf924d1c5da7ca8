package dradelor.sdk.core.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.log.LogCallback;

import dradelor.sdk.core.InitConfig;
import dradelor.sdk.support.IEsRemoteEventCallback;

import glideloader.GlideImageLoader;
import loader.ImageLoader;

/**
 * The ES SDK's state in this process: the app context and the init config (sdk.EsSdkInitializer
 * hands both over), the servers in use, the global HTTP proxy, a shared Gson and the main thread.
 * The device id is read from the config each time, since the app sets it after the init.
 */
public class EsContext {

    private static final EsContext INSTANCE = new EsContext();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private volatile Context context;
    private volatile InitConfig config = InitConfig.getDefault();
    private volatile String customServer;
    private volatile IEsRemoteEventCallback remoteEventCallback;
    private final Set<LogCallback> logCallbacks = new CopyOnWriteArraySet<>();
    private final ImageLoader imageLoader = new GlideImageLoader();

    public static EsContext get() {
        return INSTANCE;
    }

    /**
     * Takes the app context and the config; the config's custom server becomes the server in use.
     */
    public void init(Context context, InitConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.customServer = config.getCustomServer();
    }

    /** The image loader of the ES apps: Glide's, the only one in this build. */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public InitConfig getInitConfig() {
        return config;
    }

    /**
     * The application context; null before the init.
     */
    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return config.getAppId();
    }

    public String getAppChannel() {
        return config.getChannel();
    }

    public String getDeviceId() {
        return config.getDeviceId();
    }

    /**
     * This install's id in reports; it is the device id.
     */
    public String getClientId() {
        return config.getDeviceId();
    }

    public Gson getGson() {
        return gson;
    }

    public String getCustomServer() {
        return customServer;
    }

    /**
     * Replaces the server in use, e.g. with a debug host.
     */
    public void setCustomServer(String customServer) {
        this.customServer = customServer;
    }

    public String getCustomTrackServer() {
        return config.getCustomTrackServer();
    }

    /**
     * The host of the device's global HTTP proxy, or null when none is set.
     */
    public String getProxyHostName() {
        return System.getProperty("http.proxyHost");
    }

    /**
     * The port of the device's global HTTP proxy, or 0 when none is set.
     */
    public int getProxyPort() {
        try {
            return Integer.parseInt(System.getProperty("http.proxyPort", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The name the user gave this device in its settings, else its brand.
     */
    public String getDeiceFriendlyName() {
        String name = null;
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        return TextUtils.isEmpty(name) ? Build.BRAND : name;
    }

    /**
     * Runs the task on the main thread.
     */
    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * The receivers of each line the JS engine logs; add to the set to receive them.
     */
    public Set<LogCallback> getLogCallbacks() {
        return logCallbacks;
    }

    /**
     * The receiver of events that come from the SDK's other processes.
     */
    public void setRemoteEventCallback(IEsRemoteEventCallback callback) {
        this.remoteEventCallback = callback;
    }
}
