package com.talterio.toolkit.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talterio.toolkit.utils.log.L;

public class AppUtils {

    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }

    /**
     * Version code of this app, or -1 when the package manager does not know it.
     */
    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        if (info == null) {
            return -1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return (int) info.getLongVersionCode();
        }
        return info.versionCode;
    }

    /**
     * Version name of this app, or "" when the package manager does not know it.
     */
    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            PackageManager pm = Utils.getApp().getPackageManager();
            return pm.getPackageInfo(getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Starts this app's launch activity in a fresh task, then kills this process if asked.
     */
    public static void relaunchApp(boolean killProcess) {
        PackageManager pm = Utils.getApp().getPackageManager();
        String packageName = getAppPackageName();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = pm.getLeanbackLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            L.logEF("relaunchApp: no launch activity in " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Utils.getApp().startActivity(intent);
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
