/*
 * Tracks whether the app is in the foreground across its processes and reacts when that changes.
 * Each process counts started minus stopped activities and publishes the count to RuntimeStore.
 * One second after the last start or stop it re-reads a state from RuntimeStore: 1 sets this
 * process's flag in SyncMarkFile, and 0 clears it and finishes running apps. On 0, once neither
 * the main nor the child flag is set, the child processes are killed. init must run in each
 * process to create the file store and register the callbacks.
 */
package com.jalrevio.runtime.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talterio.toolkit.utils.ThreadUtils;
import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsViewManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {


    private static final class InstanceHolder {
        private static final ForegroundTracker instance = new ForegroundTracker();
    }

    /**
     * Created in init; while null, getForegroundState treats the app as multi-process.
     */
    private FileKVStore fileStore;

    private final LinkedList<Activity> activities = new LinkedList<>();

    private int visibleCount = 0;

    private volatile boolean initialized = false;

    /**
     * Held as one Runnable instance so removeCallbacks can cancel the pending check.
     */
    private final Runnable checkTask = this::dispatchLifecycleChange;

    /**
     * Debounces the check: each start or stop cancels the pending check and reschedules it 1000 ms
     * later, so a quick stop-then-start during an activity switch yields one check instead of a
     * background event followed by a foreground event.
     */
    private void scheduleForegroundCheck() {
        ThreadUtils.getMainHandler().removeCallbacks(checkTask);
        ThreadUtils.getMainHandler().postDelayed(checkTask, 1000);
    }


    private ForegroundTracker() {
    }

    public static ForegroundTracker getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * /proc/<pid>/cmdline ends in NUL characters, which trim strips because they sort below space;
     * returns null if the file cannot be read.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String processName = reader.readLine(); // 只读第一行即可
            return processName != null ? processName.trim() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onEnterBackground() {
        // 进入后台处理逻辑
        if (Objects.equals(getCurrentProcessName(), "tv.huan.xiaoyoucast")){
            SyncMarkFile.writeMark("isMainProcess",false);
        }
        if (getCurrentProcessName().contains(":dradelor_process")){
            SyncMarkFile.writeMark("isSonProcess",false);
        }
        Log.i("--==>", "应用切换到后台 is："+getCurrentProcessName() + " -> isMainProcess is："+ SyncMarkFile.isMarkSet("isMainProcess")  + " -> isSonProcess is："+ SyncMarkFile.isMarkSet("isSonProcess"));

        // The flags are written before the decisions below, so this process already counts as
        // background here and only the other process's flag can keep the container or the children
        // alive.
        List<EsData> runningAppList = EsViewManager.get().getRunningApps();
        Log.i("--==>", "runningAppList: "+runningAppList );

        boolean is_multiprocess = fileStore.getBoolean("is_multiprocess", false);

        if (!runningAppList.isEmpty()) {
            for (EsData item : runningAppList) {
                // Only the one fixed app id is ever kept, and only in multi-process mode while a
                // flag is still set; every other running app is finished.
                if (Objects.equals(item.i(), "es.tv.huan.escast") && (SyncMarkFile.isMarkSet("isMainProcess") || SyncMarkFile.isMarkSet("isSonProcess")) && is_multiprocess) {
                    // 主进程处于前台或其子进程处于前台，不关闭容器
                } else {
                    Log.i("--==>", "关闭快应用：" + item.i());
                    EsViewManager.get().finish(item.i());
                }
            }
        }

        // 主进程和子进程都不在前台时，杀死子进程
        if (Objects.equals(getCurrentProcessName(), "tv.huan.xiaoyoucast")) {
            Log.i("--==>", "主进程 is：" +SyncMarkFile.isMarkSet("isMainProcess"));
            Log.i("--==>", "子进程 is：" +SyncMarkFile.isMarkSet("isSonProcess"));
            // Children die only when both flags are clear; e.g. the main process goes to the
            // background while a child is foreground, the flags read false and true, and the
            // children survive.
            if (!SyncMarkFile.isMarkSet("isMainProcess")&&!SyncMarkFile.isMarkSet("isSonProcess")){
                killSonProcesses();
            }
        }
        //杀死子进程自己
        if (getCurrentProcessName().contains(":dradelor_process")) {
            if (!SyncMarkFile.isMarkSet("isMainProcess")&&!SyncMarkFile.isMarkSet("isSonProcess")){
                ThreadUtils.runOnUiThreadDelayed(ForegroundTracker::killSelf, 300);
            }
        }
    }



    private void onEnterForeground() {
        if (Objects.equals(getCurrentProcessName(), "tv.huan.xiaoyoucast")){
            SyncMarkFile.writeMark("isMainProcess", true);
        }
        if (getCurrentProcessName().contains(":dradelor_process")){
            SyncMarkFile.writeMark("isSonProcess", true);
        }
        Log.i("--==>", "应用切换到前台 is："+getCurrentProcessName() + " -> isMainProcess is："+ SyncMarkFile.isMarkSet("isMainProcess")  + " -> isSonProcess is："+ SyncMarkFile.isMarkSet("isSonProcess"));
    }

    /**
     * On current Android, getRunningAppProcesses lists only this app's processes. Every process
     * whose name contains ":dradelor_process" is killed.
     */
    private void killSonProcesses() {
        ActivityManager am = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return;
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) return;
        for (ActivityManager.RunningAppProcessInfo ai : list) {
            Log.i("--==>", "running: " + ai.processName + " pid=" + ai.pid);
            if (ai.processName.contains(":dradelor_process")) {//判断是否为子进程
                Log.i("--==>", "killProcess is : " + ai.processName);
                android.os.Process.killProcess(ai.pid);
            }
        }
    }

    /**
     * Analytics.onKillProcess is called first because nothing runs after killProcess on this
     * process's own pid.
     */
    private static void killSelf() {
        Analytics.onKillProcess(Utils.getApp());

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void dispatchLifecycleChange() {
        int state = getForegroundState();
        L.logIF("activityLifeChange " + state);
        // Only a state of exactly 1 or 0 triggers a handler; e.g. with two visible activities the
        // state is 2 and nothing runs.
        if (state == 1) {
            onEnterForeground();
        }else if (state == 0){
            onEnterBackground();
        }
    }


    /**
     * In multi-process mode, or before init, the state is RuntimeStore's activity-process count
     * across processes; otherwise it is the alive count stored under the main process name.
     */
    public int getForegroundState() {
        //如果多个进程都有Activity启动，则需要考虑多个进程都杀死了
        if (fileStore==null||fileStore.getBoolean("is_multiprocess",false)){
            return RuntimeStore.getActivityProcessCount();
        }
        return  RuntimeStore.getActivityAliveCount("tv.huan.xiaoyoucast");
    }

    public void init(Application application) {
        if (initialized) {
            return;
        }

        initialized = true;
        fileStore=new FileKVStore(application, "app_process.properties");

        visibleCount = 0;

        // This process is registered and its alive count reset before the callbacks are
        // registered, so the first onActivityStarted writes onto a reset entry.
        RuntimeStore.addActivityProcess(getCurrentProcessName());
        RuntimeStore.resetActivityAlive(getCurrentProcessName());
        application.registerActivityLifecycleCallbacks(this);

        SyncMarkFile.init3(application);
    }

    public boolean isAppVisible() {
        return getForegroundState() > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        visibleCount++;
        L.logIF("onActivityStarted " + visibleCount + " " + activity);
        RuntimeStore.setActivityAliveCount(getCurrentProcessName(), visibleCount);
        scheduleForegroundCheck();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped so that a stop without a matching start, such as for an activity started before
        // init registered the callbacks, cannot make the count negative.
        visibleCount = Math.max(0, visibleCount - 1);
        L.logIF("onActivityStopped " + visibleCount + " " + activity);
        RuntimeStore.setActivityAliveCount(getCurrentProcessName(), visibleCount);
        scheduleForegroundCheck();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
