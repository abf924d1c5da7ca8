/*
 * Installs an APK file through the platform PackageInstaller session API and turns the result into
 * an app broadcast. install28 creates a session sized to the file, streams the file into it as
 * base.apk, and commits it with a PendingIntent aimed at InstallResultReceiver. The session is
 * abandoned when the copy fails or the commit throws a RuntimeException. The receiver later gets
 * the status and either launches the confirmation screen when user action is pending or broadcasts
 * a success or fail action carrying the package name. Errors are logged, not thrown to callers.
 */
package com.jalrevio.runtime.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jalrevio.runtime.download.utils.LogUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.internal.Util;

public class PackageInstallUtils {
    private static final String TAG = "j";

    /**
     * Returns true only when every byte was written and fsync completed; any IOException leaves it
     * false, so install28 abandons the session.
     */
    private static boolean copyInstallFile(PackageInstaller packageInstaller, int id, String apkPath) {
        LogUtils2.debug("copyInstallFile !");
        boolean success = false;
        File file=null;
        PackageInstaller.Session session = null;
        InputStream in = null;
        OutputStream out=null;
        try {
            file = new File(apkPath);
            session = packageInstaller.openSession(id);
            out = session.openWrite("base.apk", 0, file.length());
            in = new FileInputStream(file);
            int total = 0, c;
            byte[] buffer = new byte[65536];
            while ((c = in.read(buffer)) != -1) {
                total += c;
                out.write(buffer, 0, c);
            }
            // fsync makes sure the written bytes reach storage before success is reported.
            session.fsync(out);
            LogUtils2.info(TAG,"streamed " + total + " bytes");
            success = true;
        } catch (IOException e) {
            LogUtils2.error("copyInstallFile -- onError : " + e.getMessage());
        } finally {
            // okhttp's closeQuietly throws on null, which would skip the false return.
            if (out != null) Util.closeQuietly(out);
            if (in != null) Util.closeQuietly(in);
            if (session != null) Util.closeQuietly(session);
            LogUtils2.error("copyInstallFile -- closeQuietly ");
        }
        return success;
    }

    /**
     * Returns -1 when the installer throws IOException, which install28 treats as the signal to
     * stop.
     */
    private static int createSession(PackageInstaller packageInstaller, PackageInstaller.SessionParams params) {
        LogUtils2.info(TAG,"createSession !");
        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils2.info(TAG,"createSession : sessionId = " + sessionId);
        return sessionId;
    }

    private static void execInstallCommand(Context context, PackageInstaller packageInstaller, int sessionId) {
        PackageInstaller.Session session = null;
        LogUtils2.info(TAG,"execInstallCommand !");
        try {
            session = packageInstaller.openSession(sessionId);
            //应用安装成功或者失败的广播回调
            Intent intent = new Intent(context, InstallResultReceiver.class);
            if (Build.VERSION.SDK_INT >= 28) {
                intent.setComponent(new ComponentName(context, InstallResultReceiver.class));
            }
            // Request code 1 with FLAG_UPDATE_CURRENT means every install reuses one
            // PendingIntent; FLAG_MUTABLE lets the installer add its status extras to the intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // commit returns without waiting; the outcome is delivered later to
            // InstallResultReceiver.
            session.commit(pendingIntent.getIntentSender());
            LogUtils2.info(TAG,"execInstallCommand -- session.commit");
        } catch (IOException e) {
            LogUtils2.error("execInstallCommand onError : " + e.getMessage());
        } finally {
            LogUtils2.debug("execInstallCommand -- closeQuietly!");
            Util.closeQuietly(session);
        }
    }

    public static class InstallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.info(TAG,"InstallResultReceiver onReceive !");
            if (intent != null) {
                // A missing status extra is read as STATUS_FAILURE, so it ends in the fail
                // broadcast.
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                LogUtils2.info(TAG,"status : " + status);
                String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
                String msgResult = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                if (!TextUtils.isEmpty(msgResult)) {
                    // isInstall is only logged: a message starting with "INSTALL" or containing
                    // "doesn't support runtime" counts as true.
                    boolean isInstall = msgResult.startsWith("INSTALL");
                    if (!isInstall) {
                        isInstall = msgResult.contains("doesn't support runtime");
                    }
                    LogUtils2.warn(TAG,"安装和卸载结果：isInstall = "+isInstall);
                }
                LogUtils2.info(TAG,"packageName : "+packageName +" | status = "+status+" | installResult : "+msgResult);

                // When confirmation is needed, the confirm intent is started in a new task because
                // a receiver has no activity, and no broadcast is sent yet. If that intent is
                // missing, the status falls through to the fail broadcast.
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirmIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirmIntent != null) {
                        confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(confirmIntent);
                        return;
                    }
                }
                Intent intent1=null;
                // 0 is PackageInstaller.STATUS_SUCCESS. Pending user action launches the
                // confirmation screen; any other status sends the FAIL action.
                if (status==0){
                    LogUtils2.info(TAG,"install_succeeded !");
                    intent1 = new Intent("tv.huan.tvhelper.intent.action.PACKAGE_ADDED");
                }else{
                    LogUtils2.info(TAG,"install_failed !");
                    intent1 = new Intent("tv.huan.tvhelper.intent.action.PACKAGE_ADDED.FAIL");
                }
                intent1.setData(Uri.parse("package://" + packageName));
                intent1.putExtra("packageName", packageName);
                context.getApplicationContext().sendBroadcast(intent1);
            }
        }
    }

    /**
     * Returns no result: a missing file makes the copy fail and the session is abandoned, and
     * success or failure is known only from the later broadcast.
     */
    public static void install28(Context context, String apkPath) {
        LogUtils2.info(TAG,"install28 !");
        try {
            File file = new File(apkPath);
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setSize(file.length());
            //创建会话
            int sessionId = createSession(installer, params);
            if (sessionId != -1) {
                //拷贝文件
                boolean copySuccess = copyInstallFile(installer, sessionId, apkPath);
                LogUtils2.info(TAG,"copyInstallFile : copySuccess = "+copySuccess);
                if (copySuccess) {
                    //执行安装命令
                    try {
                        execInstallCommand(context, installer, sessionId);
                    } catch (RuntimeException e) {
                        installer.abandonSession(sessionId);
                        throw e;
                    }
                } else {
                    installer.abandonSession(sessionId);
                }
            }
        } catch (Exception e) {
            LogUtils2.error("install28 -- error : " + e.getMessage());
        }
    }
}
