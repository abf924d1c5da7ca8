/*
 * Sets up an Android application that runs in several processes and starts an embedded SDK
 * differently in each. attachBaseContext installs multidex first, then onCreate broadcasts the
 * start, gives each non-default process its own WebView data directory and calls
 * initSdkForProcess, which picks the work by process name. The main process starts IxvaTraService,
 * listens for a local stop broadcast and sets up cast, while processes named after
 * tv.huan.xiaoyoucast configure and start the SDK. The SDK calls back here on init success or
 * failure and on ES app open and close, which start and stop a four-second broadcast loop.
 */
package com.jalrevio.runtime;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.bytedance.boost_multidex.BoostMultiDex;
import com.bytedance.boost_multidex.Result;
import com.jalrevio.runtime.cast.HuaweiCastManager;
import com.jalrevio.runtime.interceptors.PolicyCheckInterceptor;
import com.jalrevio.runtime.interceptors.UserPrivacyDialogInterceptor;
import com.jalrevio.runtime.module.ApkUpdateModule;
import com.jalrevio.runtime.module.AppUtilsModule;
import com.jalrevio.runtime.module.DownloadApkModule;
import com.jalrevio.runtime.module.ESVerifyModule;
import com.jalrevio.runtime.module.HLogModule;
import com.jalrevio.runtime.module.InstallApkModule;
import com.jalrevio.runtime.module.UcDeviceModule;
import com.jalrevio.runtime.service.IxvaTraService;
import com.jalrevio.runtime.utils.AppFinishModule;
import com.jalrevio.runtime.utils.DisplayNameUtils;
import com.jalrevio.runtime.utils.FileKVStore;
import com.talterio.toolkit.utils.ProcessUtils;
import com.talterio.toolkit.utils.ThreadUtils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.InitConfig;
import dradelor.sdk.support.device.info.ESDeviceInfoModule;
import dradelor.sdk.support.file.browse.ESFileBrowseModule;
import dradelor.sdk.support.player.audio.ijk.ESIJKAudioPlayerModule2;
import dradelor.sdk.support.runtime.device.DeviceIdManager;
import dradelor.sdk.support.video.cache.control.CacheInitHelper;

import escore.EsAppLifeCallback;
import escore.EsKitManager;
import escore.EsSdkInitCallback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import startup.StartupInitializer;

/**
 * Acts as the SDK's init and app-life callback, set on the config in initIxvaTraCastSdk; the
 * fields below are shared by the broadcast loop methods.
 */
public class ESRuntimeApplication extends Application implements EsSdkInitCallback, EsAppLifeCallback {

    /**
     * Built with no looper argument while the Application is created, so it is bound to the main
     * looper and every loop run executes on the main thread.
     */
    private Handler handler = new Handler();
    private Runnable broadcastLoopRunnable; // 广播循环的Runnable

    /**
     * Written only inside the synchronized start and stop methods but read without the lock by the
     * runnable, hence volatile.
     */
    private volatile boolean broadcastLoopRunning = false; // 用于控制是否启动广播循环
    /**
     * Kept so the stop receiver can stop the very service that was started; null until
     * startIxvaTraService runs.
     */
    private Intent ixvaTraServiceIntent;
    private String getBcCode(){
        String ro_build_bc = "none";
        if(!TextUtils.isEmpty(ro_build_bc) && !"none".equals(ro_build_bc)){
            return "";
        }
        return "";
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline; trim() also strips the trailing NUL bytes,
     * since they are below the space character.
     */
    private String readProcessName(){
        int PID = android.os.Process.myPid();
        String processName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + PID + "/cmdline"));
            processName = reader.readLine();
            if (null != processName) {
                processName = processName.trim();
            }
        } catch (IOException exception) {
            // On failure the result stays null, and callers compare it with Objects.equals, so a
            // null name simply matches nothing.
            exception.printStackTrace();
        } finally {
            // Closing happens in finally so the reader is released even when readLine throws.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return processName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Multidex must be installed here, before onCreate loads any class from a secondary dex
        // file; the policy chooses the legacy or the boost installer.
        if(common.MultiDexPolicy.useLegacyMultiDex()){
            Log.i("ToolKit", "not use boost multidex");
            MultiDex.install(base);
        }else {
            Result result = BoostMultiDex.install(base);
            if (result != null) {
                // A fatal error from the boost installer is only printed, and startup carries on.
                if (result.fatalThrowable != null) {
                    result.fatalThrowable.printStackTrace();
                }
            }
        }
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("--==>", "EsRuntimeApplication onCreate 执行 " + ProcessUtils.getCurrentProcessName());
        // Sent in every process, including the multidex optimize process, before any process
        // check.
        sendAppStartBroadcast();
        // setDataDirectorySuffix exists from API 28, where processes of one app may not share a
        // WebView data directory; it must run before any WebView is created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = ProcessUtils.getCurrentProcessName();
            if (!TextUtils.isEmpty(processName)) {
                // The default process keeps the unsuffixed directory.
                if (!Objects.equals(processName, getPackageName())) {
                    //代表不是默认进程
                    try {
                        // The suffix is the name from the last ':' on, e.g.
                        // "tv.huan.xiaoyoucast:dradelor_process" gives ":dradelor_process". A name
                        // without ':' makes substring(-1) throw, and the catch absorbs that.
                        WebView.setDataDirectorySuffix(processName.substring(processName.lastIndexOf(":")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        initSdkForProcess();
    }

    private void sendAppStartBroadcast() {
        Intent intent = new Intent("ACTION_APP_START");
        intent.putExtra("processName", ProcessUtils.getCurrentProcessName());
        sendBroadcast(intent);
    }

    @Override
    public void onSdkInitFailed(int errorCode) {
        L.logEF("SDK初始化失败 ！！！！ " + errorCode);
    }

    private void initSdkForProcess() {
        // The boost multidex optimize process does no SDK work at all.
        if (BoostMultiDex.isOptimizeProcess(ProcessUtils.getCurrentProcessName())) {
            return;
        }
        Log.i("ToolKit", "RELEASE_TIME: 20260116170657");
        // Only the main process owns the keep-alive service, the stop receiver and cast.
        if (ProcessUtils.isMainProcess()) {
            startIxvaTraService();
            registerStopReceiver();
            Log.e("--==>", "init huawei cast");
            HuaweiCastManager huaweiCastManager = new HuaweiCastManager();
            huaweiCastManager.initHuaWeiCast(this);
        }
        // contains() matches the process named exactly "tv.huan.xiaoyoucast" as well as every
        // process whose name includes it, such as its ":dradelor_process".
        if (ProcessUtils.getCurrentProcessName().contains("tv.huan.xiaoyoucast")) {
            initIxvaTraCastSdk();
        }
        if (L.DEBUG) {
            L.logI("init es sdk");
        }
        // Runs in every process that passed the optimize check, before the SDK-process setup
        // below.
        StartupInitializer.init(this);
        if (ProcessUtils.getCurrentProcessName().contains(":dradelor_process")) {
            initDradeLorProcess();
        }
    }

    private void initIxvaTraCastSdk() {
        // Uses the /proc name for an exact match, so flags 1 and 2 are removed only in the process
        // named exactly tv.huan.xiaoyoucast.
        if (Objects.equals(readProcessName(), "tv.huan.xiaoyoucast")) {
            InitConfig.getDefault().removeFlags(1);
            InitConfig.getDefault().removeFlags(2);
        }
        common.AppStateMonitor.getInstance().init(this);
        if (ProcessUtils.getCurrentProcessName().contains(":dradelor_process")) {
            // HLog is set up only in the SDK process.
            HLogModule.initHLog(this);
        }
        // The SDK itself is initialized in ":dradelor_process". This process reports its own name,
        // which is null if cmdline could not be read.
        InitConfig config = InitConfig.getDefault()
                .setAppId("YOUR_APP_ID")
                .setChannel("YECAO")
                .setDebug(false)
                .addFlags(662)
                .setCustomServer("https://api.runtime.example")
                .setCustomTrackServer("https://track.runtime.example")
                .setBcCode(getBcCode())
                .setSdkInitCallback(this)
                .setAppLifeCallback(this)
                .setLocalUdpMessage(true)
                .setProcessName(readProcessName())
                .setInitSdkProcessName(":dradelor_process")
                .addApiProvider(new CacheApiProvider());
        // The SDK has a process of its own: the start screens stay in the main process, the ES
        // apps run in the SDK one, and the foreground counts the activities of both.
        new FileKVStore(this, "app_process.properties").putBoolean("is_multiprocess",
                !TextUtils.isEmpty(config.getInitSdkProcessName()));
        // The privacy dialog interceptor is added before the policy check.
        config.addAppStartInterceptor(new UserPrivacyDialogInterceptor());
        config.addAppStartInterceptor(new PolicyCheckInterceptor());
        // Results come back through onSdkInitFailed, onInitStart and onDradeLorInitSuccess on this
        // object.
        sdk.EsSdkInitializer.init(this, config);
    }

    private void initDradeLorProcess() {
        // Runs after StartupInitializer.init and only in the SDK process.
        CacheInitHelper.getInstance().init(this, false);
        setup.EsProcessSetup.setup(this, "");
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Going to the background is only logged; memory is not released here.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // 应用进入后台,UI不可见
            Log.d("AppState", "应用进入后台（UI 不可见）");
        }
    }


    /**
     * Matches by exact name, so a process named package:suffix does not count; a null process list
     * yields false.
     */
    private boolean isMainProcessAlive(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 获取当前正在运行的应用进程信息
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // 如果主进程实例存在，则返回true
                if (process.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        // 如果主进程实例不存在，则返回false。
        return false;
    }

    /**
     * Calls startBroadcastLoop directly on the calling thread; no thread is created.
     */
    private void startBroadcastLoopInThread(String pkg) {
        startBroadcastLoop(pkg);
    }

    /**
     * 监听关闭服务的本地广播
     */
    private void registerStopReceiver() {
        LocalBroadcastManager.getInstance(ESRuntimeApplication.this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stops the LocalService component of package tv.huan.xiaoyoucast before this
                // app's own service.
                ComponentName localService = new ComponentName("tv.huan.xiaoyoucast",
                        "com.didi.virtualapk.sdk.delegate.LocalService");
                Intent localServiceIntent = new Intent();
                localServiceIntent.setComponent(localService);
                stopService(localServiceIntent);

                // Null until startIxvaTraService has run in this process.
                if (ixvaTraServiceIntent != null) {
                    stopService(ixvaTraServiceIntent);
                }

                // The kill runs 200 ms later on the UI thread, after both stopService calls have
                // been issued.
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    killCurrentProcess();
                }, 200);
            }
        }, new IntentFilter("tv.huan.xiaoyoucast.MAIN_SERVICE_STOP"));
    }

    private static void killCurrentProcess() {
        final int myPid = android.os.Process.myPid();
        android.os.Process.killProcess(myPid);
    }

    /**
     * 启动向ES应用发送广播的循环
     *
     * @param pkg 应用包名
     */
    private synchronized void startBroadcastLoop(String pkg) {
        // A second open while the loop runs would otherwise post a second chain of runs.
        if (broadcastLoopRunning) {
            L.logIF("BroadcastLoop already running");
            return;
        }
        broadcastLoopRunning = true;

        broadcastLoopRunnable = new Runnable() {
            @Override
            public void run() {
                // A run already dequeued when stopBroadcastLoop clears the flag ends here without
                // sending or reposting.
                if (!broadcastLoopRunning) {
                    return; // 停止执行
                }

                Intent intent = new Intent("ACTION_ES_APP_OPEN");
                intent.putExtra("pkg", pkg);
                sendBroadcast(intent);

                //如果本项目主进程被杀死，拉起Service，再次拉起主进程
                boolean processAlive = isMainProcessAlive(ESRuntimeApplication.this.getApplicationContext());
                L.logIF("isMainProcessAlive is : " + processAlive);
                // IxvaTraService is started again only when no process with the exact package name
                // is running.
                if (!processAlive) {
                    L.logIF("主进程被拉起");
                    startIxvaTraService();
                }
                // Each run reposts itself, so one open gives a broadcast about every 4 s until
                // stopBroadcastLoop.
                handler.postDelayed(this, 4000); // 每四秒执行一次
            }
        };
        // The first run is posted at once, not after the delay.
        handler.post(broadcastLoopRunnable);
    }

    private void startIxvaTraService() {
        try {
            // Stored before starting, so the stop receiver has it even if the start call throws.
            ixvaTraServiceIntent = new Intent(this, IxvaTraService.class);
            // From Android 8.0 a background app must use startForegroundService, and the service
            // then has to call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0 及以上使用 startForegroundService
                startForegroundService(ixvaTraServiceIntent);
            } else {
                startService(ixvaTraServiceIntent);
            }
        } catch (Exception e) {
            // Start failures are logged and swallowed, so callers such as the broadcast loop keep
            // running.
            Log.e("--==>", "start service error", e);
        }
    }

    private synchronized void stopBroadcastLoop() {
        if (!broadcastLoopRunning) {
            return;
        }
        broadcastLoopRunning = false;
        if (broadcastLoopRunnable != null) {
            // removeCallbacks drops the pending post; the cleared flag covers a run already in
            // progress.
            handler.removeCallbacks(broadcastLoopRunnable);
            broadcastLoopRunnable = null;
        }
        L.logIF("BroadcastLoop stopped");
    }

    @Override
    public void onEsAppOpen(String appPackage) {
        if (L.DEBUG) {
            L.logD("onEsAppOpen: " + appPackage);
        }
        // Only this package starts the loop. This call only posts the first run; every run
        // then happens on the handler's main looper.
        if (Objects.equals(appPackage, "es.tv.huan.escast")) {
            startBroadcastLoopInThread(appPackage);
        }
    }

    @Override
    public void onInitStart() {
        // Delegates the start of initialization to InitStartHandler.
        escore.InitStartHandler.handle(this);
    }

    @Override
    public void onDradeLorInitSuccess() {
        Log.i("ToolKit", "onDradeLorInitSuccess" + ProcessUtils.getCurrentProcessName());
        // Registrars, modules and device identity are set up only in ":dradelor_process".
        if (ProcessUtils.getCurrentProcessName().contains(":dradelor_process")) {

            EsKitManager.get().setBorderDrawableProvider(new border.RuntimeBorderDrawableProvider());

            // The device id feeds the display name, and both are stored on the default config.
            String deviceId = DeviceIdManager.getInstance().getDeviceId();
            String deviceName = DisplayNameUtils.buildDisplayName(this, deviceId);
            InitConfig.getDefault().setDeviceId(deviceId).setDeviceName(deviceName);

            bridge.BridgeRegistrar.register(this);
            plugin.PluginRegistrar.register(this);
            component.ComponentRegistrar.register(this);
            view.ViewRegistrar.register(this);
            widget.WidgetRegistrar.register(this);
            service.ServiceRegistrar.register(this);
            component.ComponentRegistrar.register(this);

            // Modules are registered by class name after the registrars above.
            EsKitManager.get().registerModule(AppUtilsModule.class.getName());
            EsKitManager.get().registerModule(UcDeviceModule.class.getName());
            EsKitManager.get().registerModule(ESVerifyModule.class.getName());
            EsKitManager.get().registerModule(ESDeviceInfoModule.class.getName());
            EsKitManager.get().registerModule(HLogModule.class.getName());
            EsKitManager.get().registerModule(ApkUpdateModule.class.getName());
            EsKitManager.get().registerModule(DownloadApkModule.class.getName());
            EsKitManager.get().registerModule(InstallApkModule.class.getName());
            EsKitManager.get().registerModule(ESIJKAudioPlayerModule2.class.getName());
            EsKitManager.get().registerModule(AppFinishModule.class.getName());
            EsKitManager.get().registerModule(ESFileBrowseModule.class.getName());

            // The config manager is set last, after all modules are registered.
            EsKitManager.get().setESBaseConfigManager(new RuntimeConfigManager());
        }

        // The main process posts this coded event on the bus once SDK init succeeds, independent
        // of the SDK-process setup above.
        if (ProcessUtils.isMainProcess()) {
            event.MessageEvent messageEvent = new event.MessageEvent();
            messageEvent.setCode(52358);
            event.MessageBus.getInstance().post(messageEvent);
        }
    }

    @Override
    public void onEsAppClose(String appPackage) {
        if (L.DEBUG) {
            L.logD("onEsAppClose: " + appPackage);
        }
        // Closing the same package that started the loop stops it; other packages leave it
        // running.
        if (appPackage.equals("es.tv.huan.escast")) {
            stopBroadcastLoop();
        }
    }
}
