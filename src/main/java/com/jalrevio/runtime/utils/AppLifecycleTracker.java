/*
 * Tracks activity lifecycle callbacks to tell when the whole process moves between foreground and
 * background, records that state through SyncMarkStore, and tears down work when the process goes
 * to the background. init must run once with the Application before any callbacks arrive, because
 * it creates the kvStore read on backgrounding and registers this singleton. onActivityStarted and
 * onActivityStopped keep a started counter and a configuration-change flag. The first start fires
 * onAppForeground, and the last stop not caused by a configuration change fires onAppBackground.
 * Background handling finishes running apps from EsViewManager, then, depending on the process
 * name and both marks, kills the child processes or this process itself.
 */
package com.jalrevio.runtime.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalrevio.runtime.activity.UserPolicyActivity;
import com.talterio.toolkit.utils.ThreadUtils;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsViewManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * 在 Application 初始化时注册的 Activity 生命周期单例。
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "--==>";

    /**
     * Holder class idiom: the instance is created lazily on the first getInstance call, with
     * thread safety coming from JVM class initialization.
     */
    private static final class InstanceHolder {
        private static final AppLifecycleTracker INSTANCE = new AppLifecycleTracker();
    }

    /**
     * Holds activities from onActivityCreated until onActivityDestroyed, in creation order.
     */
    private final LinkedList<Activity> activities = new LinkedList<>();
    /**
     * Null until init runs; onAppBackground reads it without a check, so init must come before the
     * first background transition.
     */
    private FileKVStore kvStore;

    /**
     * 已启动的 Activity 计数，用来判断前后台切换
     */
    private int startedCount = 0;

    /**
     * 是否正在因 Activity 旋转/分屏而 stop
     */
    private boolean changingConfig = false;

    private AppLifecycleTracker() {
    }

    /**
     * 单例
     */
    public static AppLifecycleTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 绑定 Application
     */
    public void init(Application app) {
        // FileKVStore appends its own suffix, so the file ends up as
        // kv_store/app_process.properties.properties under the files dir.
        kvStore = new FileKVStore(app, "app_process.properties");
        app.registerActivityLifecycleCallbacks(this);
        SyncMarkStore.init3(app);
    }

    /**
     * 是否处于前台（至少一个 Activity 处于 Started）
     */
    public boolean hasStartedActivities() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Rotation example: the stop sets changingConfig true and drops the count from 1 to 0
        // without a background event; the recreated activity's start brings it back to 1 without a
        // foreground event.
        startedCount++;
        // 从后台切到前台 且 不是屏幕旋转
        if (startedCount == 1 && !changingConfig) {
            onAppForeground();
        }
        // Cleared on every start, so a configuration change suppresses only the one stop/start
        // pair it caused.
        changingConfig = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Read before the decrement, so the check below knows whether this particular stop comes
        // from a configuration change such as rotation.
        changingConfig = activity.isChangingConfigurations();
        startedCount--;
        // 从前台切到后台 且 不是屏幕旋转
        if (startedCount == 0 && !changingConfig) {
            onAppBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    /* ---------- 内部回调 ---------- */
    /**
     * App 切换到前台
     */
    private void onAppForeground() {
        // The exact-match branch marks the main process; the substring branch marks any process
        // whose name contains the child suffix.
        if (Objects.equals(readProcessName(), "tv.huan.xiaoyoucast")) {
            SyncMarkStore.writeMark("isMainProcess", true);
        }
        // requireNonNull throws NullPointerException when readProcessName returns null.
        if (Objects.requireNonNull(readProcessName()).contains(":dradelor_process")) {
            SyncMarkStore.writeMark("isSonProcess", true);
        }
        Log.i(TAG, "应用切换到前台 is：" + readProcessName() + " -> isMainProcess is：" + SyncMarkStore.readMark("isMainProcess") + " -> isSonProcess is：" + SyncMarkStore.readMark("isSonProcess"));
    }

    /**
     * App 切换到后台
     */
    private void onAppBackground(Activity activity) {
        // 先清除前后台标志，最后再杀进程
        if (Objects.equals(readProcessName(), "tv.huan.xiaoyoucast")) {
            SyncMarkStore.writeMark("isMainProcess", false);
        }
        if (Objects.requireNonNull(readProcessName()).contains(":dradelor_process")) {
            SyncMarkStore.writeMark("isSonProcess", false);
        }
        Log.i(TAG, "应用切换到后台 is：" + readProcessName() + " -> isMainProcess is：" + SyncMarkStore.readMark("isMainProcess") + " -> isSonProcess is：" + SyncMarkStore.readMark("isSonProcess"));
        // Every running app is finished except one specific app id, which is kept only when either
        // mark is still true and is_multiprocess holds.
        List<EsData> runningAppList = EsViewManager.get().getRunningApps();
        Log.i(TAG, "runningAppList: " + runningAppList);
        // Defaults to true when the key has never been stored.
        boolean is_multiprocess = kvStore.getBoolean("is_multiprocess", true);
        if (!runningAppList.isEmpty()) {
            for (EsData esData : runningAppList) {
                if (Objects.equals(esData.i(), "es.tv.huan.escast")) {
                    if (SyncMarkStore.readMark("isMainProcess") || SyncMarkStore.readMark("isSonProcess")) {
                        if (is_multiprocess) {
                            continue;
                        }
                    }
                }
                Log.i(TAG, "关闭快应用：" + esData.i());
                EsViewManager.get().finish(esData.i());
            }
        }
        // UserPolicyActivity 不在退出的时候杀进程
        if (activity instanceof UserPolicyActivity) {
            // Returns before any process is killed; the app finishing above has already happened.
            return;
        }
        if (Objects.equals(readProcessName(), "tv.huan.xiaoyoucast")) {
            Log.i(TAG, "主进程 is：" + SyncMarkStore.readMark("isMainProcess"));
            Log.i(TAG, "子进程 is：" + SyncMarkStore.readMark("isSonProcess"));
            // The main process kills ":dradelor_process" processes only when neither process is
            // marked foreground.
            if (!SyncMarkStore.readMark("isMainProcess") && !SyncMarkStore.readMark("isSonProcess")) {
                // The activity is passed as the Context only to reach ActivityManager.
                killDradelorProcesses(activity);
            }
        }
        if (Objects.requireNonNull(readProcessName()).contains(":dradelor_process")) {
            if (!SyncMarkStore.readMark("isMainProcess") && !SyncMarkStore.readMark("isSonProcess")) {
                // Killing itself is deferred through ThreadUtils with a 300 delay instead of
                // running inline, so this callback returns first.
                ThreadUtils.runOnUiThreadDelayed(AppLifecycleTracker::killSelf, 300);
            }
        }
    }

    /**
     * 杀掉 ":dradelor_process"
     */
    private void killDradelorProcesses(Context context) {
        // Returns without killing anything when the service or its process list is unavailable.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList == null) {
            return;
        }

        for (ActivityManager.RunningAppProcessInfo proc : procList) {
            Log.i(TAG, "running: " + proc.processName + " pid=" + proc.pid);
            // Matches by substring, so every process whose name contains ":dradelor_process" is
            // killed.
            if (proc.processName.contains(":dradelor_process")) {
                Log.i(TAG, "killProcess is : " + proc.processName);
                // Only the name is checked, and the loop continues after each kill, so several
                // matching processes are all ended.
                android.os.Process.killProcess(proc.pid);
            }
        }
    }

    /**
     * 杀掉自己（延迟后台销毁进程）
     */
    private static void killSelf() {
        // Ends the current process at once; nothing after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 读取进程名
     */
    private String readProcessName() {
        int pid = android.os.Process.myPid();
        // /proc/<pid>/cmdline ends with NUL characters that readLine keeps; trim strips them
        // because it removes every char up to U+0020.
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = in.readLine();
            return line != null ? line.trim() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
