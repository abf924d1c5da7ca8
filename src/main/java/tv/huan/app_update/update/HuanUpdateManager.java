/*
 * Runs the app's self-update flow as a singleton. update stores the UpdateConfig and posts a
 * request for update info; when a newer version is reported, it shows an UpdateDialog unless the
 * caller chose to show it itself. The dialog's start action either opens an app store through an
 * intent or calls startDownload, which registers one download observer and queues the APK with
 * QuietDownloader. Each download status change reaches doNextDownloadAction, which forwards it to
 * the config's listener and the open dialog, and installs the file on completion. config,
 * updateDialog and defaultWatcher live on the single instance and are shared by all the static
 * methods, so update must run before a dialog or a download can start.
 */
package tv.huan.app_update.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jalrevio.runtime.utils.PackageUtil2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.app_update.InitManager;
import tv.huan.app_update.net.BasicConfig;
import tv.huan.app_update.net.NetWork;
import tv.huan.app_update.net.SilenceRequest;
import tv.huan.app_update.update.download.core.DownloadEntry;
import tv.huan.app_update.update.download.core.QuietDownloader;
import tv.huan.app_update.update.download.notify.DataUpdatedWatcher;
import tv.huan.app_update.utils.ApActivityUtils;
import tv.huan.app_update.utils.LogUtils;

@SuppressWarnings("all")
public class HuanUpdateManager {

    public static final String TAG = "HuanUpdateManager";

    /**
     * Holder-class singleton: the instance is created when Holder is first touched, and the JVM
     * initializes that class only once.
     */
    public static class Holder {
        public static HuanUpdateManager updateManager = new HuanUpdateManager();
    }

    public static HuanUpdateManager getImpl() {
        return Holder.updateManager;
    }

    private HuanUpdateManager() {
    }

    /**
     * The observer currently registered with QuietDownloader. It is kept so it can be removed
     * before a new one is added, or when the user cancels.
     */
    public DataUpdatedWatcher defaultWatcher;

    /**
     * The dialog currently shown, if any. Progress, success and error notices go to it only while
     * it is showing.
     */
    public UpdateDialog updateDialog;

    /**
     * Config from the latest update call. It is null before any call and after a call with a null
     * config, and in both cases showUpdateDialog and startDownload do nothing.
     */
    public UpdateConfig config;

    /**
     * Stores the config first, so the response callback and later dialog or download calls all
     * read the same value. A null config clears the stored one and logs instead of sending a
     * request.
     */
    public static void update(UpdateConfig updateConfig) {
        if (updateConfig == null) {
            Holder.updateManager.config = null;
            LogUtils.e(TAG, "update -- updateConfig is wrong! Please check again!");
            return;
        }
        Holder.updateManager.config = updateConfig;

        //应用更新信息获取
        String base = "http://203.0.113.10";
        if (BasicConfig.IS_RELEASE) {
            base = "https://api.update-server.example";
        }
        // A setting can name another update server.
        base = System.getProperty("tv.huan.app_update.server", base);
        NetWork netWork = new NetWork(InitManager.getInstance(), base + "/api/v1/apks/updateinfo");
        SilenceRequest.ParamBean paramBean = new SilenceRequest.ParamBean();
        paramBean.setChannelCode(BasicConfig.CHANNEL_CODE);
        // Both channel fields receive the same channel code.
        paramBean.setChannelCode2(BasicConfig.CHANNEL_CODE);
        paramBean.setVersionCode(PackageUtil2.getVersionCode(InitManager.getInstance(), InitManager.getInstance().getPackageName()));
        netWork.setNetRequest("findList", paramBean);
        // On each failure path (a non-200 status, a non-zero code or unparsable JSON) the update
        // listener is still called, with null info.
        netWork.setOnResultListener((statusCode, str) -> {
            try {
                if (statusCode == 200) {
                    JSONObject jsonObject = new JSONObject(str);
                    // Code 0 marks success. The data object is parsed and handed to the listener
                    // before any dialog decision, so the listener sees the info even when no
                    // dialog follows.
                    if (jsonObject.optInt("code") == 0) {
                        JSONObject optJSONObject = jsonObject.optJSONObject("data");
                        UpdateInfo info = UpdateInfo.jsonToUpdateConfig(optJSONObject);
                        if (updateConfig.getUpdateListener() != null) {
                            updateConfig.getUpdateListener().onLoadUpdateInfo(info);
                        }
                        //已经是最新的版本
                        if (info != null && info.getNeedUpdate() == 0) {
                            LogUtils.d(TAG, "当前已为最新的版本，无需更新！");
                            return;
                        }
                        if (updateConfig.isSelfShowDialog()) {
                            LogUtils.d(TAG, "开发者自行控制弹窗时机，无需显示弹窗！");
                            return;
                        }
                        Holder.updateManager.updateDialog = showUpdateDialog(info, null);
                    } else {
                        if (updateConfig.getUpdateListener() != null) {
                            updateConfig.getUpdateListener().onLoadUpdateInfo(null);
                        }
                    }
                } else {
                    if (updateConfig.getUpdateListener() != null) {
                        updateConfig.getUpdateListener().onLoadUpdateInfo(null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (updateConfig.getUpdateListener() != null) {
                    updateConfig.getUpdateListener().onLoadUpdateInfo(null);
                }
            }

        });
        netWork.post();

    }

    /**
     * Shows the dialog on the given activity or, when activity is null, on the top activity
     * tracked by ApActivityUtils. It returns null without showing anything when the info or the
     * stored config is missing, when selfDownload is set, or when no top activity exists. The
     * shown dialog is also stored so that download events can update it.
     */
    public static UpdateDialog showUpdateDialog(UpdateInfo updateInfo, Activity activity) {
        UpdateConfig updateConfig = Holder.updateManager.config;
        if (updateInfo == null || updateConfig == null) {
            return null;
        }
        if (updateConfig.isSelfDownload()) {
            LogUtils.e(TAG, "startDownload - updateConfig isSelfDownload = true, please check again!");
            return null;
        }
        UpdateDialog dialog;
        if (activity != null) {
            dialog = new UpdateDialog(activity);
        } else {
            if (ApActivityUtils.Holder.manager.getTop() == null) {
                LogUtils.e(TAG, "startDownload - ApActivityUtils getTop() = null!");
                return null;
            }
            dialog = new UpdateDialog(ApActivityUtils.Holder.manager.getTop());
        }
        dialog.setConfig(updateConfig);
        dialog.setUpdateInfo(updateInfo);
        dialog.setUpdateClickListener(new UpdateDialog.UpdateClickListener() {
            @Override
            public void doStart() {
                // updateType 2 hands the update to an app store: the info's URL scheme is opened
                // as a VIEW intent limited to the store's package. The intent carries NEW_TASK
                // because it is started from InitManager's context rather than the dialog's
                // activity. If starting it throws, the error is logged and the dialog closed.
                if (updateInfo.getUpdateType() == 2) {
                    LogUtils.d(TAG, "updateType = 2 ，使用相关应用商店更新");
                    try {
                        Uri uri = Uri.parse(updateInfo.getUrlScheme());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage(updateInfo.getAppstorePkgName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        InitManager.getInstance().startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.getMessage());
                        dialog.dismiss();
                    }
                    return;
                }
                startDownload(updateInfo);
            }

            @Override
            public void cancel() {
                // Cancelling from the dialog stops the download, detaches the watcher and closes
                // the dialog through onCancel.
                onCancel(updateInfo);
            }
        });
        dialog.show();
        Holder.updateManager.updateDialog = dialog;
        return dialog;
    }

    /**
     * Needs a stored config without selfDownload; otherwise it only logs.
     */
    public static void startDownload(UpdateInfo updateInfo) {
        LogUtils.d(TAG, " -- startDownload : " + updateInfo);
        UpdateConfig updateConfig = Holder.updateManager.config;
        if (updateConfig != null) {
            if (!updateConfig.isSelfDownload()) {
                // On older Android versions any earlier APK at the install path is deleted first
                // (see clearCacheFile).
                clearCacheFile(updateConfig);
                // Removing the previous watcher before adding a new one keeps a single observer,
                // so each status change is handled once even if the download is started again.
                if (Holder.updateManager.defaultWatcher != null) {
                    QuietDownloader.removeObserver(Holder.updateManager.defaultWatcher);
                }
                Holder.updateManager.defaultWatcher = new DataUpdatedWatcher() {
                    @Override
                    public void notifyUpdate(DownloadEntry entry) {
                        doNextDownloadAction(entry);
                    }
                };
                QuietDownloader.addObserver(Holder.updateManager.defaultWatcher);

                // The APK URL is the first argument, and onCancel and onPause later look the entry
                // up by this same URL. The file name comes from the config, and the version code
                // is cast to int.
                DownloadEntry downloadEntry = new DownloadEntry(updateInfo.getOttApkUrl(), updateConfig.getFileName(), InitManager.getInstance().getPackageName(), (int) updateInfo.getVersionCode());
                QuietDownloader.download(downloadEntry);
            } else {
                LogUtils.e(TAG, "startDownload - updateConfig isSelfDownload = true, please check again!");
            }
        } else {
            LogUtils.e(TAG, "startDownload - updateConfig is null");
        }
    }

    /**
     * cancel.
     */
    public static void onCancel(UpdateInfo updateInfo) {
        // Cancels the transfer and deletes its record. The watcher is then detached so no further
        // status reaches the dialog or the listeners, and the dialog is dismissed if it is still
        // showing.
        DownloadEntry entry = QuietDownloader.queryById(updateInfo.getOttApkUrl());
        LogUtils.d(TAG, "cancel: " + entry);
        if (entry != null) {
            QuietDownloader.cancel(entry);
            QuietDownloader.deleteById(entry.id);
        }
        if (Holder.updateManager.defaultWatcher != null) {
            QuietDownloader.removeObserver(Holder.updateManager.defaultWatcher);
            Holder.updateManager.defaultWatcher = null;
        }
        if (Holder.updateManager.updateDialog != null && Holder.updateManager.updateDialog.isShowing()) {
            Holder.updateManager.updateDialog.dismiss();
            Holder.updateManager.updateDialog = null;
        }
    }

    /**
     * Pauses the entry found by the APK URL; nothing happens for null info or when no entry
     * exists. The watcher stays registered, so the PAUSED status is still delivered.
     */
    public static void onPause(UpdateInfo updateInfo) {
        LogUtils.d(TAG, " -- onPause");
        if (updateInfo != null) {
            DownloadEntry entry = QuietDownloader.queryById(updateInfo.getOttApkUrl());
            LogUtils.d(TAG, "pause: " + entry);
            if (entry != null) {
                QuietDownloader.pause(entry);
            }
        }
    }


    /**
     * 下一个下载动作
     *
     * @param entry item
     */
    public static void doNextDownloadAction(DownloadEntry entry) {
        try {
            // The download listener is optional. A missing config or listener only skips those
            // callbacks; the dialog notices still happen.
            UpdateConfig updateConfig = Holder.updateManager.config;
            UpdateDownloadListener updateDownloadListener = null;
            if (updateConfig != null) {
                updateDownloadListener = updateConfig.getUpdateDownloadListener();
            }
            int progress = 0;
            switch (entry.status) {
                case IDLE:
                case CANCELLED:
                    LogUtils.d(TAG, "doNextDownloadAction: 空闲、取消" + " ------ 重新下载");
                    if (updateDownloadListener != null) {
                        updateDownloadListener.onDownloadCancel();
                    }
                    break;
                case WAITING:
                    LogUtils.d(TAG, "doNextDownloadAction: 等待" + " ------");
                    if (updateDownloadListener != null) {
                        updateDownloadListener.onDownloadWaiting();
                    }
                    break;
                case CONNECTING:
                case CONNECT_SUCCESSFUL:
                    LogUtils.d(TAG, "doNextDownloadAction: 连接、连接上" + " ------");
                    LogUtils.d(TAG, "doNextDownloadAction: 建立连接，上报下载 : [ " + entry.pkgName + " | " + entry.url + "]");
                    if (updateDownloadListener != null) {
                        updateDownloadListener.onDownloadStart();
                    }
                    break;
                case PAUSED:
                    LogUtils.d(TAG, "doNextDownloadAction: 暂停" + " ------ 恢复下载");
                    if (updateDownloadListener != null) {
                        updateDownloadListener.onDownloadPause();
                    }
                    break;
                case DOWNLOADING:
                    // Progress is computed in float to avoid integer division: 512 of 2048 bytes
                    // gives 0.25 × 100 = 25.0, which is logged as "25.00" and passed on as 25. A
                    // totalLength of 0 gives Infinity or NaN here rather than an exception.
                    String progressStr = String.format("%.2f", entry.currentLength * 1.0f / entry.totalLength * 100);

                    LogUtils.d(TAG, "doNextDownloadAction: 下载中" + " ------ 下载进度 ：" + progressStr + "%");
                    progress = (int) (entry.currentLength * 1.0f / entry.totalLength * 100);
                    if (updateDownloadListener != null) {
                        updateDownloadListener.onProgress(progress);
                    }
                    if (Holder.updateManager.updateDialog != null && Holder.updateManager.updateDialog.isShowing()) {
                        Holder.updateManager.updateDialog.notifyProgress(progress);
                    }
                    break;
                case COMPLETED:
                    LogUtils.d(TAG, "doNextDownloadAction: " + "下载完成" + " ------ 直接安装");
                    if (updateDownloadListener != null) {
                        // Listeners get a final 100 before success, since DOWNLOADING events may
                        // stop short of it.
                        updateDownloadListener.onProgress(100);
                        updateDownloadListener.onDownloadSuccess();
                    }
                    if (Holder.updateManager.updateDialog != null && Holder.updateManager.updateDialog.isShowing()) {
                        // The dialog is told of success, then closed and cleared, so later events
                        // find no dialog.
                        Holder.updateManager.updateDialog.notifySuccess();

                        Holder.updateManager.updateDialog.dismiss();
                        Holder.updateManager.updateDialog = null;
                    }
                    UpdateConfig config = Holder.updateManager.config;
                    if (config != null) {
                        // With selfInstall the method returns here and leaves installation to the
                        // caller.
                        if (config.isSelfInstall()) {
                            LogUtils.d(TAG, "开发者自行安装，无需处理");
                            return;
                        }
                        File installFile;
                        // The file is looked up the same way clearCacheFile does it: the config's
                        // file name in the cache directory when DOWNLOAD_PATH is empty, otherwise
                        // in DOWNLOAD_PATH. It is installed only if the download actually wrote it
                        // there.
                        if (TextUtils.isEmpty(BasicConfig.DOWNLOAD_PATH)) {
                            installFile = new File(InitManager.getInstance().getCacheDir(), Holder.updateManager.config.getFileName());
                        } else {
                            installFile = new File(BasicConfig.DOWNLOAD_PATH, Holder.updateManager.config.getFileName());
                        }

                        // A missing file is only logged; no listener is told.
                        if (installFile.exists()) {
                            PackageUtil2.installBySystem(InitManager.getInstance(), installFile.getAbsolutePath());
                        } else {
                            LogUtils.d(TAG, "安装包不存在，请检查下载路径");
                        }
                    }
                    break;
                case ERROR:
                    LogUtils.d(TAG, "doNextDownloadAction: 下载失败" + " ------ 检查下载连接 ：[ " + entry.url + " ]");
                    if (updateDownloadListener != null) {
                        updateDownloadListener.onDownloadError();
                    }
                    if (Holder.updateManager.updateDialog != null && Holder.updateManager.updateDialog.isShowing()) {
                        Holder.updateManager.updateDialog.notifyError();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Only on API levels below 24, deletes any file left at the install path before a new
     * download. The boolean result of delete is ignored, so a missing file causes no error.
     */
    public static void clearCacheFile(UpdateConfig config) {
        if (Build.VERSION.SDK_INT < 24) {
            File installFile;
            if (TextUtils.isEmpty(BasicConfig.DOWNLOAD_PATH)) {
                installFile = new File(InitManager.getInstance().getCacheDir().getAbsolutePath(), config.getFileName());
            } else {
                installFile = new File(BasicConfig.DOWNLOAD_PATH, config.getFileName());
            }
            installFile.delete();
        }
    }
}
