package dradelor.sdk.core;

import android.text.TextUtils;

import com.talterio.toolkit.bolts.interceptor.Interceptor2;
import com.tencent.mtt.hippy.HippyAPIProvider;

import escore.EsAppLifeCallback;
import escore.EsSdkInitCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings the app gives the ES SDK before its init (sdk.EsSdkInitializer): the app's id and
 * channel, its servers, its callbacks, the process the SDK runs in, the engine's API providers and
 * the interceptors each app start passes. The setters return this config, so calls can be chained.
 */
public class InitConfig {

    private static final InitConfig DEFAULT = new InitConfig();

    /**
     * How long a downloaded native library is used before the server is asked again: one day.
     */
    private static final long SO_DOWNLOAD_DIFF_TIME = 24L * 60 * 60 * 1000;

    private String appId;
    private String channel;
    private boolean debug;
    private int flags;
    private String customServer;
    private String customTrackServer;
    private String bcCode;
    private EsSdkInitCallback sdkInitCallback;
    private EsAppLifeCallback appLifeCallback;
    private boolean localUdpMessage;
    private String processName;
    private String initSdkProcessName;
    private String deviceId;
    private String deviceName;
    private final List<HippyAPIProvider> apiProviders = new ArrayList<>();
    private final List<Interceptor2<EsData>> appStartInterceptors = new ArrayList<>();

    public static InitConfig getDefault() {
        return DEFAULT;
    }

    public InitConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public InitConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public InitConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean getDebug() {
        return debug;
    }

    public InitConfig addFlags(int flags) {
        this.flags |= flags;
        return this;
    }

    public InitConfig removeFlags(int flags) {
        this.flags &= ~flags;
        return this;
    }

    public InitConfig setCustomServer(String customServer) {
        this.customServer = customServer;
        return this;
    }

    public String getCustomServer() {
        return customServer;
    }

    public InitConfig setCustomTrackServer(String customTrackServer) {
        this.customTrackServer = customTrackServer;
        return this;
    }

    public String getCustomTrackServer() {
        return customTrackServer;
    }

    public InitConfig setBcCode(String bcCode) {
        this.bcCode = bcCode;
        return this;
    }

    public String getBcCode() {
        return bcCode;
    }

    public InitConfig setSdkInitCallback(EsSdkInitCallback sdkInitCallback) {
        this.sdkInitCallback = sdkInitCallback;
        return this;
    }

    public EsSdkInitCallback getSdkInitCallback() {
        return sdkInitCallback;
    }

    public InitConfig setAppLifeCallback(EsAppLifeCallback appLifeCallback) {
        this.appLifeCallback = appLifeCallback;
        return this;
    }

    public EsAppLifeCallback getAppLifeCallback() {
        return appLifeCallback;
    }

    public InitConfig setLocalUdpMessage(boolean localUdpMessage) {
        this.localUdpMessage = localUdpMessage;
        return this;
    }

    /**
     * The name of the process the config is built in, as the app read it.
     */
    public InitConfig setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * The process the SDK's engine runs in: a name starting with ':' is a process of this app, as
     * in the manifest.
     */
    public InitConfig setInitSdkProcessName(String initSdkProcessName) {
        this.initSdkProcessName = initSdkProcessName;
        return this;
    }

    public String getInitSdkProcessName() {
        return initSdkProcessName;
    }

    /**
     * True when the SDK runs in a process of its own, apart from the app's main process.
     */
    public boolean isMultiprocess() {
        return !TextUtils.isEmpty(initSdkProcessName) && initSdkProcessName.contains(":");
    }

    public InitConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public InitConfig setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public InitConfig addApiProvider(HippyAPIProvider provider) {
        apiProviders.add(provider);
        return this;
    }

    public List<HippyAPIProvider> getApiProviders() {
        return apiProviders;
    }

    /**
     * Interceptors run in the order they were added; each app start passes all of them.
     */
    public InitConfig addAppStartInterceptor(Interceptor2<EsData> interceptor) {
        appStartInterceptors.add(interceptor);
        return this;
    }

    public List<Interceptor2<EsData>> getAppStartInterceptors() {
        return appStartInterceptors;
    }

    public long getSoDownloadDiffTime() {
        return SO_DOWNLOAD_DIFF_TIME;
    }
}
