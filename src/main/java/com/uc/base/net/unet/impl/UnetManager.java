/*
 * Process-wide singleton that starts the native engine and relays its events to registered
 * UnetCallback listeners. Native callbacks, network-type changes and app-state changes arrive
 * through the implemented interfaces; most listener deliveries go through runWhenReady, which
 * queues tasks in pendingTasks until onEngineStateChange sees INITIALIZED, then runs that backlog
 * and posts later tasks straight to the engine host. initialize() needs an existing engine, acts
 * once, and posts startUnet to the host. The lock object guards initialized and pendingTasks and
 * is also the monitor for waiting on network quality data.
 */
package com.uc.base.net.unet.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mbg.unet.internal.UNetJni;
import com.alibaba.mbg.unet.internal.UNetRequestStatJni;
import com.alibaba.mbg.unet.internal.UNetSettingsJni;
import com.uc.base.net.rmbsdk.RmbManager;
import com.uc.base.net.unet.NetworkQualityInfo;
import com.uc.base.net.unet.UnetLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unet.org.chromium.base.ApplicationStatus;
import unet.org.chromium.net.NetworkChangeNotifier;

public class UnetManager implements UNetJni.Delegate,
        NetworkChangeNotifier.ConnectionTypeObserver, ApplicationStatus.ApplicationStateListener,
        UnetEngineManager.EngineStateListener {
    private UnetContext engine;
    /**
     * Set once by initialize(); non-null means initialization has already run.
     */
    private UnetEngineManager.UnetEngineBuilder taskExecutor;
    private boolean initialized;
    /**
     * Tasks queued before the engine is initialized; swapped out under lock and run in
     * onEngineStateChange().
     */
    private List<Runnable> pendingTasks;
    private String lastJavaException;
    private NetworkQualityInfo networkQualityInfo;
    private Object lock = new Object();
    /**
     * Raw connection type code, mapped to a name by getNetworkTypeName().
     */
    private int networkType = 0;
    private int appState = 0;

    /**
     * Concurrent set so listeners can change during delivery; each delivery loops over a copied
     * snapshot.
     */
    private Set<UnetCallback> listeners = Collections.newSetFromMap(
            new ConcurrentHashMap<UnetCallback, Boolean>());

    private UnetManager() {
        this.pendingTasks = new LinkedList<Runnable>();
    }

    private static String nullToEmpty(String source) {
        return TextUtils.isEmpty(source) ? "" : source;
    }

    /**
     * @deprecated use {@link UnetManager#getInstance()} instead
     */
    @Deprecated
    public static UnetManager get() {
        return UnetManager.getInstance();
    }

    public static UnetManager getInstance() {
        return InstanceHolder.instance;
    }

    private void sendNetworkType(UnetCallback callback) {
        callback.onRedirect(getNetworkTypeName());
    }

    @Override
    public void a(final int state) {
        // Only stores the state code; syncAppState() also sets it once after listener
        // registration.
        appState = state;
    }

    @Override
    public void b(int type) {
        // Stores the type, then queues one task per current listener; each task reads networkType
        // when it runs, so a change before delivery sends the newer name.
        networkType = type;
        for (final UnetCallback callback : new ArrayList<UnetCallback>(listeners)) {
            runWhenReady(() -> UnetManager.this.sendNetworkType(callback));
        }
    }

    @Deprecated
    public long getNetworkHostingServiceNativePointer(String serviceName) {
        if (!UnetEngineManager.getInstance().hasEngine()) {
            UnetLog.error("UnetManager", "get getNetworkHostingServiceNativePointer unet not inited");
            return 0L;
        }
        return UnetEngineManager.getInstance().getEngine().getNetworkHostingServiceNativePointer(serviceName);
    }

    public NetworkQualityInfo getNetworkQualityEstimatorInfo() {
        return getNetworkQualityEstimatorInfo(false);
    }

    /**
     * Null without an engine or with the estimator disabled. Otherwise native code is asked to
     * refresh and answers through onNqeInfo(); if nothing is cached and waiting was requested, it
     * waits on lock up to 500 ms, woken early by onNqeInfo(), and returns whatever is cached,
     * possibly still null.
     */
    public NetworkQualityInfo getNetworkQualityEstimatorInfo(boolean waitWhenNotInited) {
        if (!UnetEngineManager.getInstance().hasEngine()) {
            UnetLog.debug("new_unet", "unet not init");
            return null;
        }
        if (!UNetSettingsJni.native_network_quality_estimator_enable()) {
            UnetLog.debug("new_unet", "getNqeInfo nqe not enable");
            return null;
        }

        UNetJni.nativeUpdateNqeInfo(engine.getNativePointer());
        if (networkQualityInfo == null && waitWhenNotInited) {
            synchronized (lock) {
                long start = SystemClock.uptimeMillis();
                // Rechecked under lock, since onNqeInfo() may have stored a value between the
                // outer check and acquiring the lock.
                if (networkQualityInfo == null) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("UnetManager", "getNqeInfo sync cost: " + (SystemClock.uptimeMillis() - start)
                        + " info: " + networkQualityInfo);
            }
        }
        return networkQualityInfo;
    }


    void initialize() {
        // Throws if UnetEngineManager has no engine; a second call returns early once taskExecutor
        // is set.
        if (!UnetEngineManager.getInstance().hasEngine()) {
            throw new IllegalArgumentException("unet has not been initialized");
        }
        if (taskExecutor != null) {
            return;
        }
        UnetSettingManager.getInstance().refreshSettings();
        this.taskExecutor = UnetEngineManager.getInstance().getEngine().getHost();

        Handler uiHandler = new Handler(Looper.getMainLooper());
        // App-state registration must run on the main thread.
        uiHandler.post(this::registerAppStateListener);

        // Outside the main process, two native features are switched off before the engine starts.
        if (!UnetSettingManager.getInstance().isMainProcess()) {
            UNetSettingsJni.native_set_upaas_enable(false);
            UNetSettingsJni.native_set_missile_enable(false);
        }
        taskExecutor.post(this::startUnet);
    }

    private void registerAppStateListener() {
        // main thread
        ApplicationStatus.registerApplicationStateListener(this);
        // Posts syncAppState() so the current state is recorded on the host thread even if no
        // change event follows.
        taskExecutor.post(this::syncAppState);
    }

    private void syncAppState() {
        a(ApplicationStatus.getStateForApplication());
    }

    private void startUnet() {
        Log.d("UnetManager", "start:" + UnetSettingManager.getInstance());
        // RmbManager starts before the native engine, which reports back through
        // onEngineStarted().
        RmbManager.getInstance().start();
        UNetJni.nativeStartUNet(UnetEngineManager.getInstance().getEngine().getNativePointer(), this::onEngineStarted);
    }

    private void onEngineStarted() {
        Log.d("UnetManager", "started");
        // Marks the engine started on the host thread rather than on the native callback thread.
        taskExecutor.post(UnetEngineManager.getInstance()::markStarted);
    }

    /**
     * Posts the task to the engine host, or queues it until the engine is initialized.
     */
    void runWhenReady(Runnable task) {
        // The flag is checked under lock so no task lands in pendingTasks after
        // onEngineStateChange() has drained it; the post itself happens outside the lock.
        synchronized (lock) {
            if (!initialized) {
                pendingTasks.add(task);
                return;
            }
        }
        UnetEngineManager.getInstance().getEngine().getHost().post(task);
    }

    public String getNetworkTypeName() {
        String name;
        // Codes 0 to 8 map to names, e.g. 2 gives wifi and 5 gives 4g; 0 and any unlisted code
        // such as 9 give unknown.
        switch (networkType) {
            case 0:
                name = "unknown";
                break;
            case 1:
                name = "ethernet";
                break;
            case 2:
                name = "wifi";
                break;
            case 3:
                name = "2g";
                break;
            case 4:
                name = "3g";
                break;
            case 5:
                name = "4g";
                break;
            case 6:
                name = "none";
                break;
            case 7:
                name = "bluetooth";
                break;
            case 8:
                name = "5g";
                break;
            default:
                name = "unknown";
                break;
        }
        return name;
    }

    @Override
    public void onEngineStateChange(UnetEngineManager.EngineState state) {
        // Only INITIALIZED is handled; other states are ignored.
        if (state != UnetEngineManager.EngineState.INITIALIZED) {
            return;
        }
        engine = UnetEngineManager.getInstance().getEngine();
        NetworkChangeNotifier.addConnectionTypeObserver(this);
        // Pushes the current type through b() while initialized is still false, so those
        // notifications are queued and run with the backlog below.
        this.b(NetworkChangeNotifier.getInstance()
                .getCurrentConnectionType());
        // Swaps in an empty list under lock and runs the old one outside it, so queued tasks run
        // on this thread in arrival order and any runWhenReady() they call posts directly.
        List<Runnable> pendingTasks = new LinkedList<Runnable>();
        synchronized (lock) {
            initialized = true;
            List<Runnable> temp = this.pendingTasks;
            this.pendingTasks = pendingTasks;
            pendingTasks = temp;
        }
        for (Runnable pendingTask : pendingTasks) {
            pendingTask.run();
        }
    }

    @Override
    public void onJavaExceptionOccured(final String s) {
        // Unlike the other events, listeners are called directly on the calling thread, not
        // through runWhenReady().
        lastJavaException = s;
        for (final UnetCallback callback : new ArrayList<UnetCallback>(
                listeners)) {
            callback.onJavaExceptionOccured(s);
        }
    }

    @Override
    public void onNqeInfo(String ect, int hrt, int trt, int dt) {
        UnetLog.debug("new_unet", "onNqeInfo ect:" + ect + " hrt:" + hrt + " trt:" + trt + " dt:" + dt);
        synchronized (lock) {
            // Replaces the cached info and wakes threads waiting in
            // getNetworkQualityEstimatorInfo().
            networkQualityInfo = new NetworkQualityInfo(ect, hrt, trt, dt);
            lock.notifyAll();
        }
    }

    @Override
    public void onRequestStat(final UNetRequestStatJni jni) {
        // Fields are copied out before jni.release() below, because the listener tasks may run
        // later, after the native stat is released.
        final RequestStatData statData = new RequestStatData(jni);
        for (final UnetCallback callback : new ArrayList<UnetCallback>(listeners)) {
            runWhenReady(() -> notifyRequestStat(callback, statData));
        }
        jni.release();
    }

    @Override
    public void onUnetHttpDnsResolved(final String s, final List<String> list, final int i) {
        for (final UnetCallback callback : new ArrayList<UnetCallback>(listeners)) {
            runWhenReady(() -> notifyDnsResolved(callback, s, list, i));
        }
    }

    @Override
    public void onUnetLogMessage(final String s, final String s2) {
        for (final UnetCallback callback : new ArrayList<UnetCallback>(listeners)) {
            runWhenReady(() -> notifyLogMessage(callback, s, s2));
        }
    }

    @Override
    public void onUnetUserLog(int level, final String s, final String s2) {
        for (final UnetCallback callback : new ArrayList<UnetCallback>(listeners)) {
            runWhenReady(() -> notifyUserLog(callback, level, s, s2));
        }
    }

    private static void notifyUserLog(UnetCallback callback, int level, String s, String s2) {
        callback.onError(level, s, s2);
    }

    private static void notifyLogMessage(UnetCallback callback, String s, String s2) {
        callback.onHeader(s, s2);
    }

    private static void notifyDnsResolved(UnetCallback callback, String s, List<String> list, int version) {
        callback.onBodyChunk(s, list, version);
    }

    private static void notifyRequestStat(UnetCallback callback, RequestStatData statData) {
        callback.onStart(statData);
    }

    /**
     * Holder class, so the singleton is built when getInstance() first touches it.
     */
    static class InstanceHolder {
        static UnetManager instance = new UnetManager();
    }

    /**
     * Snapshot of one native request stat; root CA issuer and subject are turned from null or
     * empty into an empty string.
     */
    private static class RequestStatData implements UnetCallback.CallbackToken {
        private String url;
        private String remoteIp;
        private int remotePort;
        private int staticRoute;
        private int netError;
        private int httpResponseCode;
        private long requestId;
        private long contentLength;
        private long sendBytes;
        private long recvBytes;
        private int sslResult;
        private int sibkr;
        private int vsibkr;
        private String rootCAIssuer;
        private String rootCASubject;

        RequestStatData(UNetRequestStatJni jni) {
            url = jni.getUrl();
            remoteIp = jni.getRemoteIp();
            remotePort = jni.getRemotePort();
            staticRoute = jni.getStaticRoute();
            netError = jni.getNetError();
            httpResponseCode = jni.getHttpResponseCode();
            requestId = jni.getRequestId();
            contentLength = jni.getContentLength();
            sendBytes = jni.getSendBytes();
            recvBytes = jni.getRecvBytes();
            sslResult = jni.getSSLResult();
            sibkr = jni.getSibkr();
            vsibkr = jni.getVsibkr();
            rootCAIssuer = UnetManager.nullToEmpty(jni.getRootCAIssuer());
            rootCASubject = UnetManager.nullToEmpty(jni.getRootCASubject());
        }
    }

    public void setLogLevel(int logLevel) {
        // Deferred until the engine is initialized, since applyLogLevel() uses the engine pointer
        // stored in onEngineStateChange().
        runWhenReady(() -> applyLogLevel(logLevel));
    }

    private void applyLogLevel(int logLevel) {
        UNetJni.nativeSetLogLevel(engine.getNativePointer(), logLevel);
    }
}
