/*
 * Static helpers for installing APKs and for the file and storage checks around an install.
 * installApp compares the APK's signature with the installed package and then either opens the
 * platform installer through installBySystem or runs installViaTcl on a new thread. On Android 7.0
 * and up, installViaTcl goes through androidPInstall. Below that it tries ApkInstaller, and if
 * that fails it falls back to installBySystem or startTCLClientInstall. Most steps first call
 * setPathPermission to chmod the file to 644. hasEnoughStorage combines the free data-partition
 * size with getLowStorageThreshold to decide whether a download fits, and the remaining helpers
 * copy, delete and zip files or query and launch installed packages.
 */
package com.jalrevio.runtime.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.jalrevio.runtime.download.utils.LogUtils2;
import com.jalrevio.runtime.module.manager.ApkInstaller;
import com.jalrevio.runtime.module.manager.PackageListener;

import dradelor.sdk.support.video.cache.utils.ProxyCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tv.huan.app_update.update.download.utils.SignatureUtil;
import tv.huan.app_update.utils.PathUtil;

public class PackageUtil2 {
    /**
     * 把目录下的内容递归写入 zip，名为 lib 的子目录不递归
     *
     * @param path
     * @param zipOut
     * @throws IOException
     */

    private static boolean addFolderToZip(String path, File file, ZipOutputStream zipOut) throws IOException {
        // Returns false only when the folder cannot be listed. Entry names join path and the file
        // name with "/", so path "app" and file "a.so" give the entry "app/a.so".
        if (file.listFiles() == null) {
            return false;
        }
        for (File fileSec : file.listFiles()) {
            if (fileSec.isDirectory() && !fileSec.getName().equals("lib")) {
                addFolderToZip(path + "/" + fileSec.getName(), fileSec, zipOut);
            } else {
                try {
                    byte[] buffer = new byte[4096];
                    int byteCount;
                    // A read or write failure on one file is logged and skipped, so the rest of
                    // the folder is still added.
                    FileInputStream fis = new FileInputStream(fileSec);
                    ZipEntry zipEntry = new ZipEntry(path + "/" + fileSec.getName());
                    zipOut.putNextEntry(zipEntry);
                    while ((byteCount = fis.read(buffer)) != -1) {
                        zipOut.write(buffer, 0, byteCount);
                    }
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Android 7.0 及以上的安装方式
     */
    private static void androidPInstall(Context context, final String path) {
        LogUtils2.trace("PackageUtil", "androidPInstall kicks off !");
        // Makes the APK world-readable (644) before handing it to PackageInstallUtils.install28.
        setPathPermission("644", path);
        PackageInstallUtils.install28(context, path);
    }

    public synchronized static boolean installApp(Context context, String filePath, String packageName, int installType) {
        setPathPermission("644", filePath);
        // The file is chmodded to 644 first, then its signature is compared with that of
        // packageName. A mismatch stops here with false.
        if (!SignatureUtil.equalsSignature(context, packageName, filePath)) {
            LogUtils2.info("PackageUtil", "签名冲突，无法安装！");
            return false;
        }

        LogUtils2.info("PackageUtil", "appInstall --- installType = " + installType);
        // Type 2 returns the result of opening the system installer. Type 1 starts installViaTcl
        // on a new thread and returns true before that thread finishes. Any other type installs
        // nothing and returns true.
        if (installType == 2) {
            return installBySystem(context, filePath);
        } else if (installType == 1) {
            new Thread(() -> installViaTcl(context, filePath, packageName)).start();
        }
        return true;
    }

    /**
     * 检查路径是否有写的权限
     * @param path 要校验的路径
     * @return true :有权限，false :无权限
     */
    public static boolean checkWritePermission(String path) {
        // Tests writability by actually creating check.txt inside path and writing to it, and the
        // probe file is left in place.
        Log.d("WritePermission", "-- checkFileWritePermission path = " + path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            File test = new File(path);
            setPathPermission("755", test.getAbsolutePath());
            // mkdirs does nothing for an existing directory and its result is not checked. If path
            // is an existing regular file, creating check.txt under it throws and the result is
            // false.
            if (!test.exists() || test.isDirectory()) {
                test.mkdirs();
            }
            File f1 = new File(test, "check.txt");
            // An old probe is removed first, because createNewFile returns false for an existing
            // file and that would be reported as no permission.
            if (f1.exists()) {
                f1.delete();
            }
            boolean b = f1.createNewFile();
            if (!b) {
                return false;
            }
            Log.d("WritePermission", "-- permission authorization result : " + b);

            FileOutputStream fs = new FileOutputStream(f1, true);
            String s = "测试文案";
            fs.write(s.getBytes());
            fs.close();

            return true;
        } catch (Throwable e) {
            Log.e("WritePermission", "checkFileWritePermission -- " + e.getLocalizedMessage());
            return false;
        }
    }

    public static void setPathPermission(String permission, String path) {
        // Failures are logged and swallowed, so callers carry on even when the mode was not
        // changed.
        try {
            PathUtil.getInstance().chmodPath(permission, path);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.warn("ApkDecryptImpl", "chmodPath fault1 msg=" + e);
        }

    }

    /**
     * 复制单个文件
     *
     * @param srcFile  源文件
     * @param destPath 目标文件存储绝对路径
     */
    public static boolean copyFile(File srcFile, String destPath) {
        //参数无效就返回
        if (srcFile == null || TextUtils.isEmpty(destPath)) {
            return false;
        }
        //源文件不存在就返回
        if (!srcFile.exists()) {
            return false;
        }
        // Any existing destination is deleted and recreated, so the copy replaces it rather than
        // appending to it.
        File dstFile = new File(destPath);
        //如果不存在需要创建保存目录
        if (!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }
        //存在就删除
        if (dstFile.exists()) {
            dstFile.delete();
        }
        try {
            // A failed createNewFile is only logged. Opening the output stream below tries to
            // create the file again and fails there if it cannot.
            dstFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils2.error(e.getLocalizedMessage());
        }
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            srcChannel = new FileInputStream(srcFile).getChannel();
            dstChannel = new FileOutputStream(dstFile).getChannel();
            // Copies channel to channel, starting at offset 0 and covering the full source size as
            // measured at this point.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
        } catch (FileNotFoundException e) {
            // On an open or transfer failure both channels are closed quietly, since either may
            // still be null, and the copy reports false.
            e.printStackTrace();
            LogUtils2.error(e.getLocalizedMessage());
            ProxyCacheUtils.closeQuietly(srcChannel);
            ProxyCacheUtils.closeQuietly(dstChannel);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils2.error(e.getLocalizedMessage());
            ProxyCacheUtils.closeQuietly(srcChannel);
            ProxyCacheUtils.closeQuietly(dstChannel);
            return false;
        }

        try {
            // Close failures are only logged. The transfer has already completed, so true is still
            // returned.
            srcChannel.close();
            dstChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils2.error(e.getLocalizedMessage());
        }

        return true;
    }

    public static boolean copyFolder(String oldPath, String newPath) {
        LogUtils2.debug("oldPath = " + oldPath + "\n newPath = " + newPath);
        if (oldPath == null || TextUtils.isEmpty(newPath)) {
            return false;
        }
        try {
            // The target is deleted and recreated before the source is validated. An invalid
            // oldPath therefore still leaves newPath as an empty folder and returns false.
            File fp = new File(newPath);
            if (fp.exists()) deleteRecursively(fp);
            if (!fp.mkdirs()) {
                LogUtils2.debug("newPath 创建失败！");
                return false;
            }
            File oldFile = new File(oldPath);
            // Rejects any source that is not an existing directory, including a path that does not
            // exist.
            if (oldFile.isFile() || !oldFile.isDirectory()) {
                LogUtils2.error("路径不是文件夹目录，请检查路径！");
                return false;
            }
            String[] file;
            // list() gives null only when oldPath cannot be read as a directory. An empty
            // directory gives an empty array, so the copy succeeds with an empty target.
            if ((file = oldFile.list()) == null) {
                LogUtils2.error("文件夹为空");
                return false;
            }
            File temp;
            FileInputStream input;
            FileOutputStream output;
            byte[] b;
            int len;
            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when oldPath already ends with one.
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    input = new FileInputStream(temp);
                    output = null;
                    // Each file is copied straight into newPath under the same name in 64 KiB
                    // chunks. The finally block closes both streams again if the copy throws.
                    try {
                        output = new FileOutputStream(newPath + File.separator + temp.getName());
                        b = new byte[1024 * 64];
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                        output.close();
                        input.close();
                    } finally {
                        ProxyCacheUtils.closeQuietly(output);
                        ProxyCacheUtils.closeQuietly(input);
                    }
                }
                if (temp.isDirectory()) {//如果是子文件夹
                    // Subfolders recurse with "/" as the separator. The first failing subfolder
                    // stops the whole copy with false and leaves what was already copied in place.
                    if (!copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i])) {
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception e) {
            // Any exception, such as an unreadable file, is logged and ends in false.
            String err = "复制整个文件夹内容操作出错 : " + e.getLocalizedMessage();
            LogUtils2.error(err);
        }

        return false;
    }

    public static boolean deleteRecursively(File cachePath) {
        try {
            // Deletes children depth-first and then the path itself, and the first child that
            // cannot be deleted stops the walk. A missing path returns false because delete fails.
            // An unreadable directory makes list() return null, and the resulting exception is
            // caught and returned as false.
            if (cachePath.isDirectory()) {
                for (String child : cachePath.list()) {
                    boolean success = deleteRecursively(new File(cachePath, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return cachePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取内部存储的可用空间大小
     *
     * @return 空间大小(B)
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableInternalSpace() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free bytes usable by apps on the data partition equal block size times available blocks.
        // For example, 4096 × 500000 = 2048000000 bytes. Both factors are widened to long before
        // they are multiplied.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    public static boolean hasEnoughStorage(Context context, long length, long freeSize) {
        // length is the download size in bytes and freeSize is a margin in MiB. For one fixed host
        // package name, the only condition is that available bytes exceed length. Otherwise, the
        // space left after reserving three times length must exceed the low-storage threshold,
        // raised to at least 500 MiB, and must also be at least freeSize MiB. Example: 2 GiB free
        // with a 300 MiB download leaves 2048 − 900 = 1148 MiB, which is above 500 MiB, so a
        // freeSize of 200 passes.
        Log.i("PackageUtil", "getAvailableInternalMemorySize");
        // The total size is read only for the log line below.
        long size = getTotalInternalSpace();
        Log.i("PackageUtil", "getAvailableInternalMemorySize2");
        long dataMemorySize = getAvailableInternalSpace();
        Log.i("PackageUtil", "总存储空间大小" + size / 1024 / 1024 + " Mb, ----> 可用空间大小：" + dataMemorySize / 1024 / 1024 +
                " Mb，需要缓存空间的大小：" + length / 1024 / 1024 + " Mb");
        String exist = context.getPackageName();
        if ("tv.huan.xiaoyoucast".equals(exist)) {
            Log.i("PackageUtil", "getAvailableInternalMemorySize3" + freeSize + " -> " + length);
            if (dataMemorySize - length <= 0) {
                return false;
            }
            return true;
        }
        //获取系统默认的存储空间的检测空间大小
        long lowBytes = getLowStorageThreshold(context);
        Log.i("PackageUtil", "getLowBytes: " + lowBytes + " Byte");
        // 524288000 bytes is 500 MiB. A smaller threshold is replaced by it, so the fallback from
        // getLowStorageThreshold, which never exceeds 500 MiB, always ends up as exactly 500 MiB
        // here.
        if (lowBytes <= 524288000L) {
            //低于 500M 的空间使用 500M的空间
            Log.i("PackageUtil", "lowBytes <= 500M! do up lowBytes");
            lowBytes = 524288000L;
        }
        long space = dataMemorySize - 3 * length;
        if (space <= lowBytes) {
            Log.i("PackageUtil", "space <= lowBytes --- Device Install Space isLow!");
            return false;
        }
        // Integer division rounds space down to whole MiB before the comparison with freeSize.
        long space_ = space / 1024 / 1024;
        Log.i("PackageUtil", "dataMemorySize= " + dataMemorySize + " Byte, space= " + space_ + " Mb" + ", freeSize=" + freeSize + " Mb, size=" + length);
        if (space_ < freeSize) {
            return false;
        }
        return true;
    }

    public static long getLowStorageThreshold(Context context) {
        //获取系统默认的存储空间的检测空间大小
        long lowBytes = 0;
        try {
            // Looks up StorageManager.getStorageLowBytes(File) by reflection and asks it about the
            // data directory. If the lookup or the call fails, the fallback is 10% of total data
            // space capped at 500 MiB. For example, 4 GiB total gives about 409.6 MiB, while 32
            // GiB hits the cap.
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method method = StorageManager.class.getMethod("getStorageLowBytes", File.class);
            lowBytes = (long) method.invoke(storageManager, Environment.getDataDirectory());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.info("PackageUtil", "getLowBytes: 获取系统最低安装阈值失败");
            // The long cast truncates the float product to whole bytes.
            lowBytes = (long) (getTotalInternalSpace() * 0.1f);
            if (lowBytes >= 524288000L) {
                lowBytes = 524288000L;
            }
        }
        return lowBytes;
    }

    /**
     * 根据apk包路径得到PackageInfo
     *
     * @param packageManager
     * @param filePath
     * @return apk的PackageInfo
     */
    public static PackageInfo getPackageInfoByPath(PackageManager packageManager, String filePath) {
        LogUtils2.debug("getPackageInfoByPath -- filePath = " + filePath);
        if (TextUtils.isEmpty(filePath) || packageManager == null) {
            return null;
        }
        try {
            // The file is chmodded to 644 before it is parsed. The result is null for an empty
            // path, a null manager or any exception, and getPackageArchiveInfo itself returns null
            // for a file it cannot parse. GET_ACTIVITIES also fills the activities array.
            setPathPermission("644", filePath);
            return packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            LogUtils2.error("getPackageInfoByPath -- onError : " + e.getMessage());
            return null;
        }
    }

    /**
     * 获取内部存储的总空间大小
     *
     * @return 空间大小(B)
     */
    @SuppressWarnings("deprecation")
    public static long getTotalInternalSpace() {
        // Works the same way as getAvailableInternalSpace but counts every block of the data
        // partition, free or not.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize * totalBlocks;
    }

    public static int getVersionCode(Context ctx, String packageName) {
        // Stays -1 when the package is not installed.
        int versionCode = -1;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 用安卓系统发送方法安装
     */
    public static boolean installBySystem(Context context, String path) {
        // Opens the platform installer screen and returns true once the activity has started, not
        // when installation finishes. Any exception or error while building the URI or starting
        // the activity gives false.
        LogUtils2.info("PackageUtil", "installBySystem--- | filePath = " + path);
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is required because context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.error(e.getMessage());
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils2.error(e.getMessage());
            return false;
        }
        return true;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
            // data. Null or empty names and unknown packages give false.
            if (packageName != null && !"".equalsIgnoreCase(packageName)) {
                android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (packageInfo != null) {
                    String pkgname = packageInfo.packageName;
                    if (pkgname.equals(packageName)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * 执行安装，失败时改用系统安装或 tcl 安装
     */
    private static void installViaTcl(Context context, String filePath, String packageName) {
        // Runs on the thread started by installApp. From Android 7.0 it delegates to
        // androidPInstall. Below that it tries ApkInstaller, and on failure either opens the
        // system installer or falls through to startTCLClientInstall. Exceptions outside the inner
        // try, for example from androidPInstall, also end in startTCLClientInstall.
        try {
            // start is captured by the listener below to log how long the ApkInstaller path took.
            long start = System.currentTimeMillis();
            LogUtils2.warn("PackageUtil", "tcl 解密成功");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtils2.info("PackageUtil", "sdk >= 28");
                androidPInstall(context, filePath);
            } else {

                try {
                    LogUtils2.trace("PackageUtil", "am install start at " + start + "ms");
                    setPathPermission("644", filePath);
                    ApkInstaller installer = new ApkInstaller(context.getApplicationContext());
                    // The listener broadcasts one of two actions with the package as both data URI
                    // and extra. The PACKAGE_ADDED action is sent for returnCode 1 and the ".FAIL"
                    // action for any other code.
                    installer.setPackageListener(new PackageListener() {

                        @Override
                        public void packageInstalled(String packageName, int returnCode) {
                            LogUtils2.info("PackageUtil", "returnCode is " + returnCode + " packageName is " + packageName);
                            Intent packageAddIntent;
                            if (1 == returnCode) {
                                long end = System.currentTimeMillis();
                                LogUtils2.trace("PackageUtil", "am install wrapped up in" + (end - start) + "ms");
                                packageAddIntent = new Intent(
                                        "tv.huan.tvhelper.intent.action.PACKAGE_ADDED");
                            } else {
                                packageAddIntent = new Intent(
                                        "tv.huan.tvhelper.intent.action.PACKAGE_ADDED.FAIL");

                            }
                            packageAddIntent.setData(Uri.parse("package://"
                                    + packageName));
                            packageAddIntent.putExtra("packageName", packageName);
                            context.getApplicationContext().sendBroadcast(packageAddIntent);
                        }

                        @Override
                        public void packageDeleted(String packageName, int returnCode) {

                        }

                    });

                    // Waits 2 s and reapplies mode 644 before installing. The return then skips
                    // the startTCLClientInstall call after the catch blocks.
                    SystemClock.sleep(2000);
                    setPathPermission("644", filePath);
                    installer.installPackage(filePath);
                    return;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    LogUtils2.warn("PackageUtil", "--------------InvocationTargetException");
                    LogUtils2.warn("PackageUtil", e.getMessage());
                    // Opens the system installer only when that installer-service package is
                    // absent. Otherwise execution continues past the catch to
                    // startTCLClientInstall.
                    if (!isPackageInstalled(context, "com.tcl.packageinstaller.service")) {
                        LogUtils2.trace("PackageUtil", "--------------start system install");
                        installBySystem(context, filePath);
                        return;
                    } else {
                        LogUtils2.trace("PackageUtil", "--------------start tcl service");
                    }

                } catch (Exception e) {
                    LogUtils2.warn("PackageUtil", "--------------Exception");
                    LogUtils2.warn("PackageUtil", e.getMessage());
                    e.printStackTrace();
                    if (!isPackageInstalled(context, "com.tcl.packageinstaller.service")) {
                        LogUtils2.trace("PackageUtil", "--------------start system install");
                        installBySystem(context, filePath);
                        return;
                    } else {
                        LogUtils2.trace("PackageUtil", "--------------start tcl service");
                    }
                }
                startTCLClientInstall(context, null, packageName, "", filePath, "/", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.trace("PackageUtil", "start tclservice install " + e.getLocalizedMessage());
            // Logs the current thread's stack frame by frame, not the exception's stack.
            final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (StackTraceElement elem : stackTraceElements) {
                LogUtils2.trace("PackageUtil", "+++ " + elem.getClassName() + "." + elem.getMethodName() + " -line " + elem.getLineNumber());
            }
            //改由tclservice安装
            startTCLClientInstall(context, null, packageName, "", filePath, "/", "");
        }
    }

    /**
     * 直接启动一个程序
     *
     * @param context     context
     * @param packagename packagename
     * @return i can launch the app
     */
    public static boolean launchApp(Context context, String packagename) {
        // Returns false only for null arguments or when startActivity throws. Whether or not a
        // launch intent was found, it also sends the RUN_APP_ACTION broadcast with the package
        // name and then returns true.
        if (context == null || packagename == null) {
            LogUtils2.warn("PackageUtil", "conntext is --" + context + "packagename is --" + packagename);
            return false;
        }
        String errormsg = "启动应用时报错!";
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packagename);
        if (intent != null) {
            // Starts the activity only when the launch intent resolves to at least one activity.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (list != null && list.size() > 0) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogUtils2.warn("PackageUtil", errormsg);
                    return false;
                }
            }
        }

        intent = new Intent("tv.huan.tvhelper.RUN_APP_ACTION");
        intent.putExtra("packagename", packagename);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * 已废弃，不做任何处理
     *
     * @param intent startInstallerService
     */
    @Deprecated
    public static void startInstallerService(Intent intent) {
    }

    /**
     * 调用tcl安装
     *
     * @param appid                  appid
     * @param packname               packname
     * @param versioncode            versioncode
     * @param downloadFilePickupPath 安装包路径
     * @param reintentUri            reintentUri
     * @param packageVoucher         packageVoucher
     */
    @Deprecated
    public static void startTCLClientInstall(Context context, String appid, String packname,
                                             String versioncode,
                                             String downloadFilePickupPath,
                                             String reintentUri,
                                             String packageVoucher) {
        // Chmods the APK to 644, then builds an APPSTORE_INSTALL_APK intent and hands it to
        // startInstallerService. The intent carries the file path as "Fileurl", the package name
        // and version, and fixed flags.
        LogUtils2.trace("PackageUtil", "args:appID=" + appid + ",pkgName=" + packname + ",appVer="
                + versioncode + ",filePath=" + downloadFilePickupPath + ",currentClassName=" + reintentUri
                + ",name=" + packageVoucher);
        setPathPermission("644", downloadFilePickupPath);
        Intent tclIntent = new Intent("android.intent.action.APPSTORE_INSTALL_APK");
        tclIntent.putExtra("is_save_db", true);
        tclIntent.putExtra("appid", appid);
        tclIntent.putExtra("PackageName", packname);
        tclIntent.putExtra("appver", versioncode);
        tclIntent.putExtra("Name", packageVoucher);
        tclIntent.putExtra("currentClassName", "桌面");
        tclIntent.putExtra("Fileurl", downloadFilePickupPath);
        tclIntent.putExtra("isDownload", false);
        startInstallerService(tclIntent);

        LogUtils2.trace("PackageUtil", "tcl install client is started");
    }
}
