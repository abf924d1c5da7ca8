/*
 * Hosts the home page of the es.tv.huan.escast app inside BrowserStandardActivity and changes what
 * Back does at the top level. onCreate attaches a home-page EsData to its own intent before the
 * base class starts. It also registers a render callback on the shared EsRenderManager, which
 * onDestroy removes again. When Back reaches a single fragment, the activity either sends the user
 * to the home screen or moves its task to the background. On one firmware family it then uses
 * getSystemProperty, isAppInForeground and isActivityInForeground for a delayed follow-up check.
 */
package com.jalrevio.runtime.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jalrevio.runtime.utils.Analytics;
import com.jalrevio.runtime.utils.ForegroundTracker;
import com.jalrevio.runtime.utils.RuntimeStore;
import com.talterio.toolkit.utils.ThreadUtils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.ui.BrowserStandardActivity;
import dradelor.sdk.core.views.callback.EsRenderManager;
import dradelor.sdk.support.args.EsMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import tv.huan.xiaoyoucast.R;

public class ESEnterBackActivity extends BrowserStandardActivity {

    /**
     * Set by the render callback installed in onCreate: true after a render failure, and false
     * again after a later success.
     */
    private boolean isRenderFailed = false;

    @Override
    public void onBackPressed() {
        // Without the container view no dradelor page is shown, so the platform's default Back
        // handling applies.
        if (findViewById(R.id.dradelor_view_container) == null) {
            super.onBackPressed();
            return;
        }
        int size = getSupportFragmentManager().getFragments().size();
        //多于一层Fragment时交给父类处理
        if (size > 1) {
            super.onBackPressed();
            return;
        }
        Intent intent;
        // When this activity is not the task's root, the task is kept and the home screen is
        // launched on top of it instead of closing anything.
        if (!isTaskRoot()) {
            intent = new Intent(Intent.ACTION_MAIN);
        } else {
            // moveTaskToBack(true) sends the whole task behind others without destroying it. It
            // returns false if the task could not be moved, and that case falls through to
            // launching the home screen.
            boolean taskToBack = moveTaskToBack(true);
            Log.i("--==>", "taskToBack is :" + taskToBack);
            if (taskToBack) {
                String systemOSVersion = getSystemProperty("ro.build.version.release");
                // Only builds whose release property starts with "6.1.0-RS" get the delayed check;
                // an empty or failed property read skips it.
                if (!TextUtils.isEmpty(systemOSVersion) && systemOSVersion.startsWith("6.1.0-RS")) {
                    // 延迟检查,若仍在前台则回到系统桌面
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        if (isAppInForeground(ESEnterBackActivity.this)
                                && isActivityInForeground(ESEnterBackActivity.this)) {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                        }
                        // This handler was created for this one call, so clearing it with null
                        // removes only this runnable's messages, not those of other handlers on
                        // the main looper.
                        handler.removeCallbacksAndMessages(null);
                    }, 200);
                }
                // The activity finishes right after the task moves back; the posted check still
                // runs 200 ms later because it is queued on the main looper.
                finish();
                return;
            } else {
                intent = new Intent(Intent.ACTION_MAIN);
            }
        }
        // Reached when the activity is not the task root or moveTaskToBack failed;
        // FLAG_ACTIVITY_NEW_TASK starts the launcher in its own task.
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * True only when a running process whose name equals this package reports
     * IMPORTANCE_FOREGROUND; a null process list counts as not in the foreground.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.processName.equals(packageName)
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at the single most recent task and compares its top activity's package with this
     * app's package; no task or no top activity yields false.
     */
    private boolean isActivityInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (runningTasks != null && !runningTasks.isEmpty()) {
            ComponentName topActivity = runningTasks.get(0).topActivity;
            return topActivity != null && topActivity.getPackageName().equals(context.getPackageName());
        }
        return false;
    }

    /**
     * Reads a system property by running the getprop command and returning the first line of its
     * output. An IOException yields an empty string, and a command that prints nothing yields null
     * from readLine. onBackPressed guards with TextUtils.isEmpty, which covers both cases.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
        return line;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("--==>", "ESEnterBackActivity is onCreate");
        // The home-page payload goes into the "data" extra before super.onCreate, so it is already
        // on the intent when the base class's onCreate runs.
        EsData esData = new EsData();
        esData.setAppPackage("es.tv.huan.escast");
        esData.setArgs("");
        // getIdentifier looks the cover layout up by name at runtime and returns 0 when no such
        // layout exists.
        esData.setCoverLayoutId(getResources().getIdentifier("my_custom_cover", "layout", getPackageName()));
        esData.isHomePage(true);
        getIntent().putExtra("data", esData);
        super.onCreate(savedInstanceState);
        // Installs this activity's callback on the shared EsRenderManager instance; onDestroy
        // clears it again by passing null.
        EsRenderManager.getInstance().setRenderCallback(new EsRenderManager.IRenderCallback() {
            @Override
            public void onRenderSuccess() {
                isRenderFailed = false;
            }

            @Override
            public void onRenderFailed(String taskId, String msg) {
                isRenderFailed = true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EsRenderManager.getInstance().setRenderCallback(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("--==>", "ESEnterBackActivity is onRestart");
        // The foreground state is only logged when L.DEBUG is set.
        if (L.DEBUG) {
            Log.d("--==>", "onRestart: ----------------->是否在前台" + ForegroundTracker.getInstance().isAppVisible());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (L.DEBUG) {
            Log.d("xia", "onResume: ----------------->");
        }
    }

    private EsData setData() {
        RuntimeStore.setAppLicense("es.tv.huan.escast", "NONE");
        EsData esData = new EsData();
        esData.setAppPackage("es.tv.huan.escast");
        esData.setArgs("");
        esData.setAppDownloadUrl("");
        esData.setCoverLayoutId(getResources().getIdentifier("my_custom_cover", "layout", getPackageName()));

        EsMap data = new EsMap();
        EsMap from = new EsMap();
        from.pushObject("es_referer", 1);
        from.pushObject("es_refererex1", "self");
        from.pushObject("es_refererex2", "EsThirdActivity");
        data.pushMap("from", from);
        esData.F(data);
        esData.isHomePage(true);
        esData.setUseLatest(true);
        return esData;
    }

    private void checkKillSelf() {
        L.logIF("ESEnterBackActivity is autoKillInBackground" + android.os.Process.myPid());
        Analytics.onKillProcess(ESEnterBackActivity.this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void killApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            finish();
            ThreadUtils.runOnUiThreadDelayed(this::checkKillSelf, 1000);
        } else {
            if (!isRenderFailed) return;
            ThreadUtils.runOnUiThreadDelayed(this::checkKillSelf, 1000);
        }
    }
}
