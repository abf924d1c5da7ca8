// Stand-in for Huawei's HiSight package helper: finds the package of a calling process by its pid
// among the running app processes.
package com.huawei.hisight.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class PackageUtils {

    private static Context appContext;

    private PackageUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getPackageName(Context context, int pid) {
        Context ctx = context != null ? context : appContext;
        if (ctx == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.pkgList != null && info.pkgList.length > 0 ? info.pkgList[0] : info.processName;
            }
        }
        return null;
    }
}
