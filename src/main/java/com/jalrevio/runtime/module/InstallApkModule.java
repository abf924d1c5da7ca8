/*
 * Exposes package and file operations to the script runtime through EsPromise callbacks: querying
 * installed apps and APK files, launching and installing apps, copying and deleting files, and
 * checking free storage. init must run first. It stores the context that most methods read, and it
 * registers a receiver that turns install and uninstall broadcasts into EVENT_ON_INSTALL events
 * carrying the package name and a result code. destroy unregisters that receiver and drops the
 * context, so it belongs after every other call. Copying and the write-permission check run on an
 * IO thread via ThreadUtils and resolve from its callbacks; the other methods resolve on the
 * calling thread.
 */
package com.jalrevio.runtime.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jalrevio.runtime.download.utils.LogUtils2;
import com.jalrevio.runtime.module.manager.AppInfo;
import com.jalrevio.runtime.utils.AppSizeUtils;
import com.jalrevio.runtime.utils.PackageUtil2;
import com.talterio.toolkit.utils.ThreadUtils;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.IEsInfo;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.module.IEsModule;

import java.io.File;

public class InstallApkModule implements IEsModule, IEsInfo {

    private static final String TAG = "--==>";

    /**
     * Kept so destroy can unregister the same instance; it is null before init and after destroy.
     */
    private BroadcastReceiver receiver;

    /**
     * Both low-memory checks pass this as the last argument of PackageUtil2.hasEnoughStorage, and
     * that method decides its unit.
     */
    public static final long DATA_FREE_SIZE = 2;

    private Context context;

    @Override
    public void init(Context context) {
        // Stored before registering, because registerPackageReceiver calls registerReceiver on
        // this context.
        this.context = context;
        registerPackageReceiver();
    }

    @Override
    public void getEsInfo(EsPromise promise) {
        EsMap esMap = new EsMap();
        // Either version lookup may throw; the catch still lets the promise resolve with whatever
        // keys were pushed, e.g. only "version" when the second call fails.
        try {
            esMap.pushInt("version", EsProxy.get().getSdkVersionCode());
            esMap.pushDouble("dradelor_ver_code", EsProxy.get().getDradeLorVersionCode());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        promise.resolve(esMap);
    }

    /**
     * Event names sent to the script side; toString returns the string the listener receives.
     */
    public enum InstallEvent {
        EVENT_ON_INSTALL("EVENT_ON_INSTALL");
        private final String value;

        InstallEvent(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * 获取缓存路径
     */
    public void getCacheDir(EsPromise promise) {
        String cacheDir = context.getCacheDir().getAbsolutePath();
        LogUtils2.logDebug(TAG, "getCacheDir : " + cacheDir);
        // With a null promise the path is still computed and logged, but nothing is resolved.
        if (promise != null) {
            promise.resolve(cacheDir);
        }
    }

    /**
     * 运行App
     */
    public void runApp(String pkgName, EsPromise promise) {
        // A null or empty name resolves false before context is read; unlike several methods here,
        // a null promise is not tolerated.
        if (TextUtils.isEmpty(pkgName)) {
            LogUtils2.logDebug(TAG, "runApp : pkgName = null");
            promise.resolve(false);
            return;
        }
        // Resolves false once destroy has cleared context, otherwise whatever launchApp reports.
        promise.resolve(context != null ? PackageUtil2.launchApp(context, pkgName) : false);
    }

    /**
     * 获取 Files路径
     */
    public void getFilesDir(EsPromise promise) {
        String filesDir = context.getFilesDir().getAbsolutePath();
        LogUtils2.logDebug(TAG, "getFilesDir : " + filesDir);
        if (promise != null) {
            promise.resolve(filesDir);
        }
    }

    public void copyFolder(final String fromPath, final String toPath, final EsPromise promise) {
        LogUtils2.debug("copyFolder -- fromPath = " + fromPath + " | toPath = " + toPath);
        // Either path empty resolves false at once, without starting a background task.
        if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }
        // The copy runs on an IO thread; success resolves the copy result, while cancel and
        // failure both resolve false, so the caller only sees a boolean.
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {

            @Override
            public Boolean doInBackground() {
                return PackageUtil2.copyFolder(fromPath, toPath);
            }

            @Override
            public void onSuccess(Boolean result) {
                if (promise != null) {
                    promise.resolve(result);
                }
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "copyFolder -- onCancel()");
                if (promise != null) {
                    promise.resolve(false);
                }
            }

            @Override
            public void onFail(Throwable t) {
                Log.i(TAG, "copyFolder -- onFail() : " + t.getLocalizedMessage());
                if (promise != null) {
                    promise.resolve(false);
                }
            }
        });
    }

    public void copyFileToLocal(final String filePath, final String copyPathDir, final EsPromise promise) {
        LogUtils2.logError("start copyFileToLocal !");
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(copyPathDir)) {
            LogUtils2.logError("filePath = " + filePath + " | copyPathDir = " + copyPathDir);
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }

        // Existence is checked on the calling thread, so a missing source resolves false without
        // starting a task.
        final File sourceFile = new File(filePath);
        if (!sourceFile.exists()) {
            LogUtils2.logError(filePath + " --- source file is not exists()");
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                LogUtils2.debug("copyFileToLocal -- doInBackground()");
                // The target keeps the source's file name inside copyPathDir, e.g. "/a/b.apk"
                // copied to "/c" becomes "/c/b.apk".
                return PackageUtil2.copyFile(sourceFile, new File(copyPathDir, sourceFile.getName()).getAbsolutePath());
            }

            @Override
            public void onSuccess(Boolean result) {
                LogUtils2.debug("copyFileToLocal -- onSuccess : " + result);
                if (promise != null) {
                    promise.resolve(result);
                }
            }

            @Override
            public void onCancel() {
                LogUtils2.debug("copyFileToLocal -- onCancel()");
                if (promise != null) {
                    promise.resolve(false);
                }
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils2.debug("copyFileToLocal -- onFail : " + t.getMessage());
                if (promise != null) {
                    promise.resolve(false);
                }
            }
        });

    }

    public void checkFileWritePermission(String dirPath, EsPromise promise) {
        // dirPath is handed to checkWritePermission as given, with no empty check, and the check
        // runs on an IO thread.
        ThreadUtils.executeByIo(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return PackageUtil2.checkWritePermission(dirPath);
            }

            @Override
            public void onSuccess(Boolean result) {
                if (promise != null) {
                    promise.resolve(result);
                }
            }

            @Override
            public void onCancel() {
                if (promise != null) {
                    promise.resolve(false);
                }
            }

            @Override
            public void onFail(Throwable t) {
                if (promise != null) {
                    promise.resolve(false);
                }
            }
        });
    }

    /**
     * 删除文件夹下面的所有文件
     */
    public void deleteDir(String dirPath, EsPromise promise) {
        // Stays false when the path is missing or names a plain file.
        boolean flag = false;
        File dir = new File(dirPath);
        // 判断是否是文件夹
        if (dir.exists() && dir.isDirectory()) {
            PackageUtil2.setPathPermission("755",dirPath);
            deleteContents(dir);
            // Success means the directory itself remains and is empty; a null listing counts as
            // failure, and one undeletable entry gives length 1 and so false.
            String[] left = dir.list();
            flag = left != null && left.length == 0;
        }
        promise.resolve(flag);
    }

    public void deleteFile(String filePath, EsPromise promise) {
        // False for an empty path or a missing file, otherwise the result of File.delete, which
        // removes a directory only if it is empty.
        Boolean result = false;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                result = file.delete();
            }
        }
        promise.resolve(result);
    }

    public void getApkInfoByPath(String filePath, EsPromise promise) {
        LogUtils2.debug("getApkInfoByPath -- filePath = " + filePath);
        if (context != null && !TextUtils.isEmpty(filePath)) {
            PackageManager packageManager = context.getPackageManager();
            // A null PackageInfo, e.g. for a file that does not parse as an APK, resolves null
            // below.
            final PackageInfo packageInfo = PackageUtil2.getPackageInfoByPath(packageManager, filePath);
            if (packageInfo == null) {
                LogUtils2.debug("getApkInfoByPath -- packageInfo = null");
                promise.resolve(null);
            } else {
                String packageName = packageInfo.packageName;
                int versionCode = packageInfo.versionCode;
                String versionName = packageInfo.versionName;
                String apkLabel = "";
                try {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // Pointing both source paths at the archive lets loadLabel read resources from
                    // an APK that is not installed; if anything here throws, the label stays "".
                    appInfo.sourceDir = filePath;
                    appInfo.publicSourceDir = filePath;
                    apkLabel = appInfo.loadLabel(packageManager).toString();
                } catch (Exception ex) {
                    LogUtils2.logError(ex.getMessage());
                }

                LogUtils2.debug("getApkInfoByPath ApkInfo : packageName = " + packageName + "\n versionCode = " + versionCode + "\n versionName = " + versionName + "\n apkLabel = " + apkLabel);

                // The map holds packageName, versionCode, versionName and apkLabel.
                EsMap apkInfo = new EsMap();
                apkInfo.pushString("packageName", packageName);
                apkInfo.pushInt("versionCode", versionCode);
                apkInfo.pushString("versionName", versionName);
                apkInfo.pushString("apkLabel", apkLabel);
                promise.resolve(apkInfo);
            }

        } else {
            // A null context or an empty path also resolves null, the same answer as an unreadable
            // APK.
            promise.resolve(null);
        }
    }

    /**
     * 递归删除文件夹下的所有文件
     *
     * @param dir 文件夹
     */
    private void deleteContents(File dir) {
        // Depth-first: each subdirectory is emptied before its own delete, since File.delete fails
        // on a non-empty directory. Failed deletes are only logged, an exception ends the whole
        // walk, and dir itself is never removed.
        try {
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
                for (File file : files) {
                    if (file.isFile()) {
                        boolean result = file.delete();
                        LogUtils2.logDebug(TAG, "deleteDirectory: result = " + result);
                    } else if (file.isDirectory()) {
                        deleteContents(file);
                        boolean result = file.delete();
                        LogUtils2.logDebug(TAG, "deleteDirectory: result = " + result);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 注册apk安装广播
     */
    private void registerPackageReceiver() {
        // Each matched broadcast becomes one EVENT_ON_INSTALL event sent through EsProxy, tagged
        // with this module.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String pkgName;
                // System actions carry the package in the data URI, e.g. "package:com.x" gives
                // "com.x"; other actions read it from the "packageName" extra.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    pkgName = intent.getData().getSchemeSpecificPart();
                } else {
                    pkgName = intent.getStringExtra("packageName");
                }
                LogUtils2.logDebug(TAG, "onReceive: ");
                LogUtils2.logDebug(TAG, "onReceive: pkgName = " + pkgName);
                LogUtils2.logDebug(TAG, "onReceive: action = " + action);
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                // The value stays -1 when no branch matches, and the event is still sent.
                int resultState = -1;
                //结果 1:安装成功 2:安装失败 3:卸载成功 4:卸载失败
                if (action.equals("tv.huan.tvhelper.intent.action.PACKAGE_ADDED")
                        || action.equals("android.intent.action.PACKAGE_ADDED")) {
                    LogUtils2.logDebug(TAG, "onReceive: install success !");
                    resultState = 1;
                } else if (action.equals("tv.huan.tvhelper.intent.action.PACKAGE_ADDED.FAIL")) {
                    LogUtils2.logDebug(TAG, "onReceive: install failed !");
                    resultState = 2;
                } else if (action.equals("tv.huan.tvhelper.intent.action.PACKAGE_REMOVED")
                        || action.equals("android.intent.action.PACKAGE_REMOVED")) {
                    LogUtils2.logDebug(TAG, "onReceive: unInstall success !");
                    resultState = 3;
                } else if (action.equals("tv.huan.tvhelper.intent.action.PACKAGE_REMOVED.FAIL")) {
                    LogUtils2.logDebug(TAG, "onReceive: unInstall failed !");
                    resultState = 4;
                }
                EsMap eventParams = new EsMap();
                eventParams.pushString("pkgName", pkgName);
                eventParams.pushInt("result", resultState);
                EsProxy.get().sendNativeEventTraceable(InstallApkModule.this, InstallEvent.EVENT_ON_INSTALL.toString(),
                        eventParams);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction("tv.huan.tvhelper.intent.action.PACKAGE_ADDED");
        filter.addAction("tv.huan.tvhelper.intent.action.PACKAGE_ADDED.FAIL");
        filter.addAction("tv.huan.tvhelper.intent.action.PACKAGE_REMOVED");
        filter.addAction("tv.huan.tvhelper.intent.action.PACKAGE_REMOVED.FAIL");
        // With a data scheme set, only intents whose data uses the package scheme match this
        // filter, and that includes the custom actions above.
        filter.addDataScheme("package");
        // Exported: the tv.huan.tvhelper results may come from another app as well as this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 删除资源
     */
    public void deleteFolder(String filePath, EsPromise promise) {
        // An empty or missing path resolves false; otherwise the result comes from
        // PackageUtil2.deleteRecursively, not from deleteContents as in deleteDir.
        LogUtils2.debug("deleteFolder -- dirPath = " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            if (promise != null) {
                promise.resolve(false);
            }
            return;
        }
        File dirPath = new File(filePath);
        boolean result = false;
        if (dirPath.exists()) {
            result = PackageUtil2.deleteRecursively(dirPath);
            if (promise != null) {
                promise.resolve(result);
            }
        } else {
            if (promise != null) {
                promise.resolve(result);
            }
        }
    }

    /**
     * 安装APK
     */
    public void installApkByPath(String apkFilePath, String respPackageName, EsPromise promise) {
        // The constant 2 goes to installApp as its last argument; the path and package name are
        // passed along without checks here.
        final int TYPE_DATA = 2;
        boolean result = PackageUtil2.installApp(context, apkFilePath, respPackageName, TYPE_DATA);
        if (promise != null) {
            promise.resolve(result);
        }
    }

    /**
     * 是否安装apk
     */
    public void isInstall(String pkgName, EsPromise promise) {
        // False for an empty name, and also when context has been cleared.
        boolean isInstall = false;
        if (TextUtils.isEmpty(pkgName)) {
            LogUtils2.logDebug(TAG, "isInstallApk: pkgName = null");
            promise.resolve(false);
            return;
        }
        if (context != null) {
            isInstall = PackageUtil2.isPackageInstalled(context, pkgName);
        }
        promise.resolve(isInstall);
    }


    public void getAppVersionCode(String pkgName, EsPromise promise) {
        // -1 stands for "no answer", returned after destroy or for an empty name.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            if (promise != null) {
                promise.resolve(-1);
            }
            return;
        }
        int appVersionCode = PackageUtil2.getVersionCode(context, pkgName);
        if (promise != null) {
            promise.resolve(appVersionCode);
        }
    }

    public void getAppSize(String pkgName, EsPromise promise) {
        // The size is read right after queryAppSize returns, so only what that call stores before
        // returning is reported.
        AppInfo appSizeEvent = new AppInfo();
        appSizeEvent.setPackageName(pkgName);
        AppSizeUtils.queryAppSize(context, appSizeEvent);
        if (promise != null) {
            promise.resolve(appSizeEvent.getSize());
        }
    }

    /**
     * Resolves a fixed value; the promise is never checked for null here.
     */
    public void getAppStoreModel(EsPromise promise) {
        // 默认返回普通应用市场标识
        promise.resolve("GENERAL");
    }

    /**
     * 判断当前系统内存是否不足
     */
    public void checkIsLowMemory(EsPromise promise) {
        Log.i(TAG, "checkIsLowMemory");
        boolean result = false;
        // Passing 0 as the needed size tests only against DATA_FREE_SIZE; the result is negated,
        // so true means storage is short.
        result = !PackageUtil2.hasEnoughStorage(context, 0, DATA_FREE_SIZE);
        Log.i(TAG, "checkIsLowMemory == result = " + result);
        promise.resolve(result);
    }

    /**
     * 判断当前系统内存是否不足，freeSize 为所需空间（乘以1024后传入）
     */
    public void checkIsLowMemoryNew(long freeSize, EsPromise promise) {
        boolean result = false;
        // freeSize is scaled by 1024 before the check, e.g. 500 becomes 512000; values above
        // Long.MAX_VALUE / 1024 wrap around.
        result = !PackageUtil2.hasEnoughStorage(context, freeSize * 1024, DATA_FREE_SIZE);
        LogUtils2.logDebug(TAG, "checkIsLowMemoryNew == result = " + result);
        promise.resolve(result);
    }

    @Override
    public void destroy() {
        // The null guard lets a second destroy skip the unregister call.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        context = null;
    }
}
