/*
 * Fills an AppInfo with its package's cache, code and data byte counts and a total size in whole
 * megabytes. On API 26 and above it uses StorageStatsManager; below that it calls the hidden
 * getPackageSizeInfo method by reflection. On the reflection path the result arrives through a
 * binder callback, so the fields may be set after getAppSize returns. If reflection throws, only
 * the size is set, from the installed package file. When even that fails, the error is printed and
 * the AppInfo is left as it was.
 */
package com.jalrevio.runtime.utils;

import android.annotation.SuppressLint;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.jalrevio.runtime.module.manager.AppInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class AppSizeUtils {
    public static void queryAppSize(Context context, AppInfo launchApp) {
        if (Build.VERSION.SDK_INT >= 26) {
            getAppSizeO(context, launchApp);
        } else {
            getAppSize(context, launchApp);
        }
    }

    /**
     * Returns -1 instead of throwing when the package is not installed.
     */
    public static int getAppUid(Context context,String packageName) {
        int uid = -1;
        try {
            uid = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }

    @SuppressLint("PrivateApi")
    public static void getAppSize(Context context, AppInfo launchApp) {
        try {
            // The callback fills the AppInfo only when stats is non-null; the succeeded flag is
            // not checked.
            IPackageStatsObserver.Stub callback=new IPackageStatsObserver.Stub(){
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (stats!=null){
                        launchApp.setCacheSize(stats.cacheSize);
                        launchApp.setCodeSize(stats.codeSize);
                        launchApp.setDataSize(stats.dataSize);
                        // Integer division truncates: a total of 5,000,000 bytes gives
                        // 5000000/1024 = 4882, then 4882/1024 = 4 MB.
                        launchApp.setSize((launchApp.getCacheSize()+launchApp.getCodeSize()+launchApp.getDataSize())/1024/1024);
                    }
                }
            };
            // Above API 16 the hidden overload also takes a user id, read through
            // UserHandle.myUserId by reflection; older releases have only the package-and-observer
            // overload.
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
                Method mUserId = UserHandle.class.getDeclaredMethod("myUserId");
                Integer invoke = (Integer) mUserId.invoke(context.getPackageManager());
                Method method = PackageManager.class.getDeclaredMethod("getPackageSizeInfo", String.class,int.class,IPackageStatsObserver.class);
                method.invoke(context.getPackageManager(),launchApp.getPackageName(),invoke,callback);
            }else {
                Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                method.invoke(context.getPackageManager(), launchApp.getPackageName(), callback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // The fallback size is the length of the installed package file alone, so cache and
            // data are not counted and the three byte fields stay as they were.
            try {
                // 没有权限时用安装包大小代替
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(launchApp.getPackageName(), 0);
                File sourceDir = new File(info.publicSourceDir);
                long length = sourceDir.length();
                 launchApp.setSize(length/1024/1024);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static void getAppSizeO(Context context, AppInfo launchApp) {
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
        // With no storage volumes nothing is queried and the AppInfo is left untouched.
        if (storageVolumes == null || storageVolumes.isEmpty()) {
            return;
        }
        int uid = getAppUid(context,launchApp.getPackageName());
        try {

            // Stats are read only from the default internal volume, for the package's uid.
            StorageStats storageStats = storageStatsManager.queryStatsForUid(StorageManager.UUID_DEFAULT, uid);
            if (storageStats != null) {
                long cacheBytes=storageStats.getCacheBytes();//缓存文件大小
                long codeBytes=storageStats.getAppBytes();//应用文件大小
                long dataBytes=storageStats.getDataBytes();//数据文件大小

                launchApp.setCacheSize(cacheBytes);
                launchApp.setCodeSize(codeBytes);
                launchApp.setDataSize(dataBytes);
                launchApp.setSize((launchApp.getCacheSize()+launchApp.getCodeSize()+launchApp.getDataSize())/1024/1024);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

    }
}
