/*
 * Builds and tracks the process-wide native network engine. The builder collects settings, and
 * start() creates a dedicated HandlerThread whose first task marks the build as initializing,
 * loads the native library and registers network listeners. That task then pushes paths and
 * settings into native, starts native init and creates the UnetContext. Native completion is
 * posted back to that same thread, where the engine is published. Engine and state are guarded by
 * one lock, and each state change is announced to listeners outside it. waitForInit blocks on that
 * lock until setEngine's notifyAll. createBuilder throws once an application has been stored.
 */
package com.uc.base.net.unet.impl;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mbg.unet.internal.UNetCryptJni;
import com.alibaba.mbg.unet.internal.UNetJni;
import com.alibaba.mbg.unet.internal.UNetLibraryLoader;
import com.alibaba.mbg.unet.internal.UNetNativeLibrary;
import com.alibaba.mbg.unet.internal.UNetProxyResolverJni;
import com.alibaba.mbg.unet.internal.UNetSettingsJni;
import com.uc.base.net.rmbsdk.RmbManager;
import com.uc.base.net.unet.RequestFactory;
import com.uc.base.net.unet.Transport;
import com.uc.base.net.unet.diag.NetDiagnostics;
import com.uc.base.net.unet.fallback.FallbackHttpEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unet.org.chromium.base.ApplicationStatus;
import unet.org.chromium.base.ContextUtils;
import unet.org.chromium.net.NetworkChangeNotifier;

public class UnetEngineManager {

    /**
     * Assigned only by setEngine and only with a non-null value, so once set it stays set. Being
     * volatile lets markStarted read it without the lock.
     */
    private volatile UnetContext engine;

    private RequestFactory fallback = new FallbackHttpEngine();

    private Transport engineConfig;
    /**
     * Goes from UNINITIALIZED to INITIALIZING in markInitializing, then to INITIALIZED or FAILED
     * in setEngine, then to STARTED in markStarted. It is guarded by lock.
     */
    private EngineState state = EngineState.UNINITIALIZED;

    /**
     * Guards engine and state, and is the monitor that setEngine notifies and waitForInit waits
     * on.
     */
    private Object lock = new Object();

    /**
     * Backed by a ConcurrentHashMap so listeners can be added from any thread. A listener added
     * twice is kept once.
     */
    private Set<EngineStateListener> stateListeners = Collections.newSetFromMap(
            new ConcurrentHashMap<EngineStateListener, Boolean>());

    public interface EngineReadyCallback {
        void run(UnetContext unetEngine);
    }

    @Deprecated
    public void callAfterInited(final Runnable task) {
        // Sends the plain task through the same readiness queue as runOnInitThread. The engine
        // passed along never reaches the task.
        runOnInitThread(new EngineReadyCallback() {
            @Override
            public void run(UnetContext unetEngine) {
                runDirectly(task, unetEngine);
            }
        });
    }

    /**
     * Ignores the engine argument and runs the task on the calling thread.
     */
    private static void runDirectly(Runnable task, UnetContext engine) {
        task.run();
    }

    public void addStateListener(EngineStateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Reads the engine field when the queued task actually runs, so the callback sees whatever
     * setEngine has published by then, which may be null.
     */
    private void runWithEngine(EngineReadyCallback task) {
        task.run(engine);
    }

    public void runOnInitThread(final EngineReadyCallback task) {
        // Queues the callback on UnetManager's readiness mechanism instead of running it now. When
        // it fires is up to UnetManager.
        UnetManager.getInstance().runWhenReady(new Runnable() {
            @Override
            public void run() {
                runWithEngine(task);
            }
        });
    }

    private Application application;

    /**
     * Registers both managers before any build, so they observe every transition, including
     * INITIALIZING.
     */
    private UnetEngineManager() {
        addStateListener(UnetManager.getInstance());
        addStateListener(RmbManager.getInstance());
    }

    public static UnetEngineManager getInstance() {
        // The holder class delays construction until the first call, and class initialization
        // makes that one-time creation thread-safe.
        return SingletonHolder.instance;
    }

    public UnetEngineBuilder newBuilder(Application application) {
        return createBuilder(application, null);
    }

    public UnetEngineBuilder createBuilder(Application application, Transport engineConfig) {
        // The stored application acts as the once-only marker. A null application leaves it unset
        // and the builder constructor then throws, so a later call can still succeed.
        if (this.application != null) {
            throw new IllegalArgumentException("builder cannot be created more than once");
        }
        this.application = application;
        this.engineConfig = engineConfig;
        return new UnetEngineBuilder();
    }

    public Context getContext() {
        // Null until createBuilder stores an application.
        return application != null ? application.getApplicationContext() : null;
    }

    public UnetContext getEngine() {
        synchronized (lock) {
            return engine;
        }
    }

    public EngineState getState() {
        synchronized (lock) {
            return state;
        }
    }

    public RequestFactory getFallbackConfig() {
        return fallback;
    }

    public Transport getEngineConfig() {
        return engineConfig;
    }

    public boolean hasEngine() {
        synchronized (lock) {
            return engine != null;
        }
    }

    /**
     * A null engine marks FAILED and leaves any earlier engine untouched. notifyAll wakes callers
     * in waitForInit, and listeners are called only after the lock is released.
     */
    private void setEngine(UnetContext engine) {
        EngineState engineState;
        synchronized (lock) {
            if (engine == null) {
                // failed
                state = EngineState.FAILED;
            } else {
                state = EngineState.INITIALIZED;
                this.engine = engine;
            }
            engineState = state;
            lock.notifyAll();
        }
        notifyStateListeners(engineState);
    }

    private void markInitializing() {
        EngineState engineState;
        synchronized (lock) {
            // A second initialization throws here. Inside doInit that AssertionError is caught and
            // turned into setEngine(null).
            if (state != EngineState.UNINITIALIZED) {
                throw new AssertionError("UnetEngine has been built already");
            }
            state = EngineState.INITIALIZING;
            engineState = state;
        }
        // Listeners run outside the lock, on a snapshot of the set.
        List<EngineStateListener> listeners = new ArrayList<>(stateListeners);
        for (EngineStateListener listener : listeners) {
            listener.onEngineStateChange(engineState);
        }
    }

    private void notifyStateListeners(EngineState engineState) {
        // Iterates a copy, so listeners added during the callbacks are not called for this change.
        List<EngineStateListener> listeners = new ArrayList<>(stateListeners);
        for (EngineStateListener listener : listeners) {
            listener.onEngineStateChange(engineState);
        }
    }

    public interface EngineStateListener {
        void onEngineStateChange(EngineState newState);
    }

    /**
     * Marker type returned by start(). ImmediateEngineHandle and DeferredEngineHandle implement
     * it.
     */
    public interface UnetEngineHandle {
    }

    public enum EngineState {
        UNINITIALIZED,
        INITIALIZING,
        INITIALIZED,
        STARTED,
        FAILED;
    }

    /**
     * Made only through createBuilder. It collects the settings that initNative pushes into
     * native, and start() runs the whole initialization on a dedicated HandlerThread.
     */
    public class UnetEngineBuilder {
        private boolean statEnabled;
        private RequestFactory fallback;
        private boolean missileEnabled;
        private long bootOptimizeDuration;
        private boolean clearCache;
        private String wsgNumber;
        private String appId;
        private UNetCryptJni.UNetCryptDelegate cryptDelegate;
        private long nativeUnet;
        private UNetProxyResolverJni proxyResolver;
        private UnetLibraryInfo libraryLoader;
        private boolean qualityEstimator;
        private UnetNativeLibraryLoader initializer;
        private HandlerThread initThread;
        private Handler initHandler;
        private UnetContext engine;
        private String packageName;
        private String storageKey;
        private String persistentDirname;
        private List<String> persistentPaths;
        private List<String> extras;
        private String versionEnv;
        private int logLevel;
        private List<HttpInterceptor> interceptors;
        private boolean dnsPersistence;
        private boolean httpCachePersistence;
        private boolean cookiePersistence;
        private boolean serverPropsPersistence;
        private boolean tlsPersistence;
        private boolean predictorPersistence;
        private String processName;
        private String platform;
        private String vlogPath;
        private boolean deferred;
        private String secureVersionEnv;

        /**
         * The package name, storage key and library info all come from the outer application, so
         * createBuilder must have stored a non-null one first.
         */
        private UnetEngineBuilder() {
            persistentPaths = new ArrayList<>();
            extras = new ArrayList<>();
            interceptors = new ArrayList<>();
            // Default level handed to nativeCreateUNet unless logLevel() changes it.
            logLevel = Log.DEBUG;
            proxyResolver = new UNetProxyResolverJni();
            if (application == null) {
                // UNet requires ApplicationContext to build.
                throw new IllegalArgumentException("application is null");
            }
            this.packageName = application.getPackageName();
            this.storageKey = StreamUtils.createStorageKey(getContext());
            this.libraryLoader =
                    UnetLibraryInfo.parse(
                            storageKey,
                            UNetNativeLibrary.class
                    );
        }

        public Context getContext() {
            return UnetEngineManager.this.getContext();
        }

        /**
         * The number is sent in setupNativePaths only when non-empty, and the delegate is
         * installed in initNative only when non-null.
         */
        public UnetEngineBuilder securityGuard(String wsgNumber, UNetCryptJni.UNetCryptDelegate delegate) {
            this.wsgNumber = wsgNumber;
            this.cryptDelegate = delegate;
            return this;
        }

        @Deprecated
        public UnetEngineBuilder persistentDirname(String persistentDirname) {
            this.persistentDirname = persistentDirname;
            return this;
        }

        public UnetEngineBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public UnetEngineBuilder setVersionEnv(String ve) {
            this.versionEnv = ve;
            return this;
        }

        public UnetEngineBuilder setSecureVersionEnv(String sve) {
            this.secureVersionEnv = sve;
            return this;
        }

        public UnetEngineBuilder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public UnetEngineBuilder setSharedFlag(boolean shared) {
            // Writes to the shared settings manager immediately rather than storing the value in
            // the builder. isMainProcess later steers socket-pool setup, directory pruning and
            // ApplicationStatus.
            UnetSettingManager.getInstance().setMainProcess(shared);
            return this;
        }

        public UnetEngineBuilder setStatusFlag(boolean enabled) {
            UnetSettingManager.getInstance().setStatusFlag(enabled);
            return this;
        }

        /**
         * When true, finishNativeInit skips UnetManager.initialize() and start() returns a
         * DeferredEngineHandle instead of the shared immediate handle.
         */
        public UnetEngineBuilder setDeferred(boolean defer) {
            this.deferred = defer;
            return this;
        }

        public UnetEngineBuilder setDnsPersistence(boolean enable) {
            this.dnsPersistence = enable;
            return this;
        }

        public UnetEngineBuilder setConfigValue(String utdid) {
            // Sets the utdid device setting directly on the shared settings manager, not on the
            // builder.
            UnetSettingManager.getInstance().getDeviceSettings().utdid.setConstantValue(utdid);
            return this;
        }

        private void registerNetworkListeners() {
            Log.d("UnetEngineFactory", "registerListener");
            // ApplicationStatus is initialized only in the main process above API 23. The
            // application context and the network change notifier are set up in every process.
            if (UnetSettingManager.getInstance().isMainProcess()) {
                if (Build.VERSION.SDK_INT > 23) {
                    ApplicationStatus.initialize(application);
                    Log.d("UnetEngineFactory", "register ApplicationStatus");
                }
            }
            ContextUtils.initApplicationContext(getContext());
            NetworkChangeNotifier.init();
            NetworkChangeNotifier.registerToReceiveNotificationsAlways();
        }

        public List<String> getExtras() {
            return extras;
        }

        public UnetEngineBuilder addExtra(String extra) {
            extras.add(extra);
            return this;
        }

        private void nativeInitTcpSocketPool() throws JSONException {
            Context ctx = getContext();
            // These preferences link processes: the main process writes limits under each process
            // key, and a child process reads the entry for its own short name.
            SharedPreferences sp = ctx.getSharedPreferences("e3312fc7e67ec4cf030adbe3b4eccfc7d29e4e39", Context.MODE_PRIVATE);
            if (UnetSettingManager.getInstance().isMainProcess()) {
                JSONObject jsonObject = UnetSettingManager.getInstance().getTcpSocketPoolConfig();
                Log.d("UnetEngineFactory", "nativeInitTcpSocketPool(config:" + jsonObject + ")");
                if (jsonObject != null) {
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // getJSONObject throws when a value is not an object. The JSONException
                        // reaches initNative, which only prints it, so the remaining keys are
                        // skipped.
                        if (TextUtils.isEmpty(key)) continue;
                        JSONObject transportJson = jsonObject.getJSONObject(key);
                        int maxSockets = transportJson.optInt("max_global", 256);
                        int maxSocketsPerHost = transportJson.optInt("max_per_host", 6);
                        // The global limit falls back instead of clamping: 600 or 0 becomes 256.
                        // The per-host limit clamps: 20 becomes 12, and 0 becomes 6.
                        if (maxSockets <= 0 || maxSockets > 512) {
                            maxSockets = 256;
                        }
                        if (maxSocketsPerHost <= 0) {
                            maxSocketsPerHost = 6;
                        } else if (maxSocketsPerHost > 12) {
                            maxSocketsPerHost = 12;
                        }
                        sp.edit().putInt(key + ":max", maxSockets).putInt(key + ":max_per_host", maxSocketsPerHost).apply();
                        Log.d("UnetEngineFactory", "setMaxSockets(" + key + ") to sp maxSocket:" + maxSockets + " maxSocketPerHost:" + maxSocketsPerHost);
                    }
                }
            } else {
                // Only process names that begin with the package are handled. For package com.x
                // and process com.x:push, the short name is push, and limits are read from
                // push:max and push:max_per_host.
                if (!TextUtils.isEmpty(processName) && processName.startsWith(packageName)) {
                    // A name no longer than the package plus one separator character has no suffix
                    // to look up, so no native call is made.
                    if (processName.length() <= packageName.length() + 1) {
                        //main process
                    } else {
                        String shortName = processName.substring(packageName.length() + 1);
                        int maxSockets = sp.getInt(shortName + ":max", 256);
                        int maxSocketsPerHost = sp.getInt(shortName + ":max_per_host", 6);
                        // Limits reach native only when the global cap exceeds the per-host cap.
                        // The defaults 256 and 6 pass, so a process with no stored entries still
                        // sends them.
                        if (maxSockets > maxSocketsPerHost) {
                            Log.d("UnetEngineFactory", "setMaxSockets(" + shortName + ") to native maxSocket:" + maxSockets + " maxSocketPerHost:" + maxSocketsPerHost);
                            UNetJni.nativeSetMaxSocketCount(nativeUnet, maxSockets, maxSocketsPerHost);
                        }
                    }
                }
            }
        }

        private void setupNativePaths() {
            // Fills processName only if initNative has not already done so.
            if (TextUtils.isEmpty(processName)) {
                processName = StreamUtils.getProcessName();
            }
            Context ctx = getContext();
            // Context.getDir returns the app_unet_ng directory inside the app data directory. Its
            // parent is where appDataDir builds sibling app_* directories.
            File versionLessDir = ctx.getDir("unet_ng", Context.MODE_PRIVATE);

            File parentFile = versionLessDir.getParentFile();
            // A plain file at this path is removed so mkdirs can create the directory.
            if (versionLessDir.exists() && !versionLessDir.isDirectory()) {
                deleteRecursively(versionLessDir);
            }
            if (!versionLessDir.exists()) {
                versionLessDir.mkdirs();
            }

            // Os.chmod exists from API 21. Limiting access to the owner is best effort, and
            // failures are only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Os.chmod(versionLessDir.getPath(), 0700);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            File basePathFile = processDir(versionLessDir);
            // track native init path
            Log.d("UnetEngineFactory", "nativeInitPath basePath:" + versionLessDir + " processPath:" + basePathFile);

            // move path changed
            if (!TextUtils.isEmpty(persistentDirname)) {
                // The old per-process directory replaces any current one by rename before the
                // whole old data directory is deleted, including other processes' data inside it.
                File oldDataDir = appDataDir(parentFile, persistentDirname);
                File oldProcessDir = processDir(oldDataDir);
                if (oldProcessDir.exists()) {
                    if (basePathFile.exists()) {
                        deleteRecursively(basePathFile);
                    }
                    oldProcessDir.renameTo(basePathFile);
                }
                if (oldDataDir.exists()) {
                    deleteRecursively(oldDataDir);
                }
            }

            if (UnetSettingManager.getInstance().isMainProcess()) {
                // Only the main process prunes here. It removes entries named exactly the package
                // or not starting with it. processDir names always start with the package and end
                // with the stage suffix, so they are kept.
                File[] files = versionLessDir.listFiles();
                for (File file : files) {
                    String name = file.getName();
                    if (name.equals(this.packageName) || !name.startsWith(packageName)) {
                        deleteRecursively(file);
                    }
                }
            }

            // Runs after migration, so clearCache also removes data that was just moved in. Only
            // this process's directory is wiped.
            if (clearCache) {
                deleteRecursively(basePathFile);
            }

            if (!TextUtils.isEmpty(wsgNumber)) {
                UNetSettingsJni.native_set_wsg_number(wsgNumber);
            }

            // Every path below lives under this process's directory. Only the three cachePath
            // entries are recorded in persistentPaths.
            UNetSettingsJni.native_set_leveldb_path(
                    childFile(basePathFile, "ldb"));

            UNetSettingsJni.native_set_stat_leveldb_path(
                    childFile(basePathFile, "stat_ldb"));

            UNetSettingsJni.native_set_dns_cache_file(
                    cachePath(basePathFile, "hc"));

            UNetSettingsJni.native_set_cookie_file(
                    cachePath(basePathFile, "ck/db"));

            UNetSettingsJni.native_set_http_cache_path(
                    cachePath(basePathFile, "hp"));

            UNetSettingsJni.native_set_http_server_properties_persistence_file(
                    childFile(basePathFile, "svrprop"));

            UNetSettingsJni.native_set_transport_security_persistence_file(
                    childFile(basePathFile, "tps"));

            UNetSettingsJni.native_set_predictor_file(
                    childFile(basePathFile, "pdt"));

            UNetSettingsJni.native_set_ucc_file(
                    childFile(basePathFile, "ucc"));

            UNetSettingsJni.native_set_diagnostic_file(
                    childFile(basePathFile, "dg")
            );
            UNetSettingsJni.native_set_missile_path(childFile(basePathFile, "msl"));
            // The migration source is the missile directory inside the sibling app_u4_webview
            // directory.
            UNetSettingsJni.native_set_missile_migrate_path(
                    childFile(
                            appDataDir(parentFile, "u4_webview"),
                            "missile"
                    )
            );
        }

        private String childFile(File baseDir, String child) {
            return new File(baseDir, child).getAbsolutePath();
        }

        /**
         * Unlike childFile, this also records the path in persistentPaths.
         */
        private String cachePath(File processDir, String subPath) {
            String dirPath = new File(processDir, subPath).getAbsolutePath();
            persistentPaths.add(dirPath);
            return dirPath;
        }

        private File appDataDir(File parentDir, String dirName) {
            // foo becomes app_foo and app_foo stays as it is, matching the prefix that
            // Context.getDir adds.
            String appDirName = dirName.startsWith("app_")
                    ? dirName
                    : "app_" + dirName;
            return new File(parentDir, appDirName);
        }

        /**
         * For package com.x and process com.x:push the result is com.x_push_<stage>. An empty
         * process name in the main process gives com.x_main_<stage>. Colons and separators become
         * underscores, keeping the name to one path segment.
         */
        private File processDir(File dataDir) {
            String name;
            if (!TextUtils.isEmpty(processName)) {
                name = processName;
            } else if (UnetSettingManager.getInstance().isMainProcess()) {
                name = "main";
            } else {
                name = "child";
            }
            if (!name.startsWith(packageName)) {
                name = (packageName + "_" + name);
            }
            name = name.replace(":", "_").replace(File.separator, "_");
            name += ("_" + UnetSettingManager.getInstance().getStage().toString());
            return new File(dataDir, name);
        }

        /**
         * Runs on the init thread. The native completion callback is posted back to this same
         * thread, so finishNativeInit cannot run until doInit returns and assigns engine, even if
         * native calls back at once. Any throwable marks the manager FAILED.
         */
        private void doInit() {
            try {
                notifyEngineInitializing();
                Log.d("UnetEngineFactory", "doInit thread: " + Thread.currentThread().getName());
                long loadStart = StreamUtils.startTimer();
                this.initializer = new UnetNativeLibraryLoader(this);
                this.initializer.loadLibrary(this.libraryLoader);
                StreamUtils.logElapsed("loadLibrary", loadStart);

                long registerStart = StreamUtils.startTimer();
                registerNetworkListeners();
                StreamUtils.logElapsed("registerNetwork", registerStart);

                final long initStart = StreamUtils.startTimer();
                initNative(new Runnable() {
                    @Override
                    public void run() {
                        postInit(initStart);
                    }
                });
                long engineStart = StreamUtils.startTimer();
                this.engine = new UnetContext(this);
                StreamUtils.logElapsed("new UnetEngine", engineStart);
            } catch (Throwable t) {
                Log.e("UnetEngineFactory", "doInit exception:" + t);
                t.printStackTrace();
                UnetEngineManager.this.setEngine(null);
            }
        }

        /**
         * Moves the state to INITIALIZING before any loading, then refreshes three device values
         * ahead of native init.
         */
        private void notifyEngineInitializing() {
            markInitializing();
            UnetSettingManager manager = UnetSettingManager.getInstance();
            UnetSettingManager.DeviceSettings settings = manager.getDeviceSettings();
            settings.utdid.refresh();
            settings.userAgent.refresh();
            settings.acceptLanguage.refresh();
        }

        /**
         * Called from the native completion callback. It only reposts the work to the init thread.
         */
        private void postInit(final long start) {
            post(new Runnable() {
                @Override
                public void run() {
                    finishNativeInit(start);
                }
            });
        }

        /**
         * A null engine here yields FAILED, and any other value yields INITIALIZED. Non-deferred
         * builds go straight on to UnetManager.initialize().
         */
        private void finishNativeInit(long start) {
            StreamUtils.logElapsed("nativeInit", start);
            UnetEngineManager.this.setEngine(engine);
            if (!deferred) {
                Log.d("UnetEngineFactory", "doPostInit:start");
                UnetManager.getInstance().initialize();
            }
        }

        /**
         * Order matters: nativeUnet must exist before socket limits and the crypt delegate use it.
         * All settings and paths are pushed before nativeInitUNet receives the completion
         * callback.
         */
        private void initNative(Runnable callback) {
            Log.d("UnetEngineFactory", "nativeInit");
            ContextUtils.initApplicationContext(getContext());
            UNetLibraryLoader.nativeUNetInitOnInitThread();
            nativeUnet = UNetJni.nativeCreateUNet(logLevel);
            if (TextUtils.isEmpty(processName)) {
                processName = StreamUtils.getProcessName();
            }
            // Socket-pool errors are only printed, so a bad config cannot stop engine creation.
            try {
                nativeInitTcpSocketPool();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            Log.d("UnetEngineFactory", "native unet created, version:" + UNetJni.nativeGetVersion(nativeUnet));

            if (cryptDelegate != null) {
                applyCryptDelegate();
            }
            UNetJni.setDelegate(UnetManager.getInstance());
            setupNativePaths();

            // Optional strings are sent only when non-empty. The boolean flags and boot duration
            // below are always sent.
            if (!TextUtils.isEmpty(appId)) {
                UNetSettingsJni.native_set_appid(appId);
            }
            if (!TextUtils.isEmpty(platform)) {
                UNetSettingsJni.native_set_platform(platform);
            }
            if (!TextUtils.isEmpty(processName)) {
                UNetSettingsJni.native_set_process_name(processName);
            }
            if (!TextUtils.isEmpty(versionEnv)) {
                UNetSettingsJni.native_set_ve(versionEnv);
            }

            if (!TextUtils.isEmpty(secureVersionEnv)) {
                UNetSettingsJni.native_set_sve(secureVersionEnv);
            }
            if (!TextUtils.isEmpty(vlogPath)) {
                UNetSettingsJni.native_set_vlog(vlogPath);
            }

            UNetSettingsJni.native_set_stat_enable(statEnabled);
            UNetSettingsJni.native_set_network_quality_estimator_enable(qualityEstimator);
            UNetSettingsJni.native_set_missile_enable(missileEnabled);

            UNetSettingsJni.native_set_dns_cache_enable_persistence(dnsPersistence);
            UNetSettingsJni.native_set_http_cache_enable_persistence(httpCachePersistence);
            UNetSettingsJni.native_set_cookie_enable_persistence(cookiePersistence);
            UNetSettingsJni.native_set_http_server_properties_enable_persistence(serverPropsPersistence);
            UNetSettingsJni.native_set_transport_security_enable_persistence(tlsPersistence);
            UNetSettingsJni.native_set_predictor_enable_persistence(predictorPersistence);
            UNetSettingsJni.native_set_boot_optimize_duration(bootOptimizeDuration);

            UnetSettingManager.getInstance().refreshSettings();
            Log.d("UnetEngineFactory", "nativeInitUNet: " + UNetSettingsJni.nativeDebugString(true));
            UNetJni.nativeInitUNet(nativeUnet, proxyResolver, callback);

            NetDiagnostics.register();
        }

        /**
         * Needs nativeUnet from nativeCreateUNet. It installs the Java delegate, then enables it
         * on this native instance.
         */
        private void applyCryptDelegate() {
            UNetCryptJni.UNetCryptDelegate delegate = this.cryptDelegate;
            if (delegate == null) {
                throw new IllegalArgumentException("init wsg first");
            }
            UNetCryptJni.setDelegate(delegate);
            UNetJni.nativeSetEnableCryptDelegate(nativeUnet, true);
        }

        /**
         * Deletes depth first, so a directory is emptied before its own delete. A directory that
         * lists as null is skipped, and failed deletes are ignored.
         */
        private void deleteRecursively(File path) {
            if (path.isDirectory()) {
                File[] files = path.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteRecursively(child);
                    }
                }
            }
            path.delete();
        }

        /**
         * initHandler exists only after start(), so posting earlier throws NullPointerException.
         */
        public void post(Runnable msg) {
            initHandler.post(msg);
        }

        /**
         * Returns without waiting while initialization continues on UnetInitThread. Each call
         * makes a new thread, and a second doInit fails in markInitializing.
         */
        public UnetEngineHandle start() {
            this.initThread = new HandlerThread("UnetInitThread");
            this.initThread.start();
            this.initHandler = new Handler(this.initThread.getLooper());
            this.initHandler.post(new Runnable() {
                @Override
                public void run() {
                    doInit();
                }
            });
            if (deferred) {
                return new DeferredEngineHandle(this);
            } else {
                return ImmediateEngineHandle.instance;
            }
        }

        public long getNativeUnet() {
            return this.nativeUnet;
        }

        UNetProxyResolverJni getProxyResolver() {
            return proxyResolver;
        }

        public int getLogLevel() {
            return this.logLevel;
        }

        public List<HttpInterceptor> getInterceptors() {
            // Returns a copy, so callers cannot change the builder's list.
            return new ArrayList<>(interceptors);
        }

        public RequestFactory getFallbackConfig() {
            return fallback;
        }
    }

    /**
     * Returns at once if init is already over; otherwise waits at most timeoutMs, and an interrupt
     * just ends the wait early. STARTED counts as done, and the state is checked under the lock
     * so a notify cannot be missed.
     */
    public void waitForInit(long timeoutMs) {
        synchronized (lock) {
            if (state == EngineState.INITIALIZED || state == EngineState.FAILED
                    || state == EngineState.STARTED) {
                return;
            }
            try {
                // A timeoutMs of 0 waits with no limit, as Object.wait defines. A negative value
                // makes wait throw IllegalArgumentException.
                lock.wait(timeoutMs);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    void markStarted() {
        // Reads the volatile engine outside the lock. The STARTED transition is announced to
        // listeners after the lock is released.
        if (engine == null) {
            throw new IllegalArgumentException("unet engine is null");
        }
        EngineState newState;
        synchronized (lock) {
            state = EngineState.STARTED;
            newState = state;
        }
        notifyStateListeners(newState);
    }

    private static final class SingletonHolder {

        static final UnetEngineManager instance = new UnetEngineManager();
    }


}
