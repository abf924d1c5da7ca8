/*
 * Bridges script calls to the static DownloadTask engine. initDownloadConfig builds the save
 * directory and limits and installs them; download, queryById, cancel and pause then act on
 * entries found by id and settle the caller's promise. register attaches one observer whose entry
 * changes are logged per status and forwarded as an EVENT_APK_DOWNLOAD native event carrying the
 * status ordinal, the package name and, depending on status, progress or error details. The
 * observer is replaced on re-register and removed on unregister or destroy.
 */
package com.jalrevio.runtime.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalrevio.runtime.download.DownloadConfig2;
import com.jalrevio.runtime.download.core.DownloadEntry;
import com.jalrevio.runtime.download.core.DownloadTask;
import com.jalrevio.runtime.download.notify.DownloadEntryObserver;
import com.jalrevio.runtime.download.utils.LogUtils2;
import com.jalrevio.runtime.utils.PackageUtil2;
import com.google.gson.Gson;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.module.IEsModule;

import java.io.File;

public class DownloadApkModule implements IEsModule {

    /**
     * Set in init; initDownloadConfig reads its cache directory, so init must come first.
     */
    private Context context;

    /**
     * Keys of the map sent with every download event; ACTION_TYPE and E_PKG_NAME are always
     * present, the others only for some statuses.
     */
    public static final String ACTION_TYPE = "action_type";

    public static final String E_DOWNLOAD_INFO = "e_download_info";
    /**
     * At most one observer is held; register removes the previous one before adding a new one.
     */
    private DownloadEntryObserver downloadListener;
    public static final String E_ERROR_MESSAGE = "e_error_message";
    public static final String E_PROGRESS = "e_progress";
    public static final String E_ERROR_CODE = "e_error_code";
    public static final String E_PKG_NAME = "e_pkg_name";
    public static final String E_REAL_URL = "e_real_url";

    /**
     * toString returns the event name, which dispatchEntryEvent passes as the native event name.
     */
    public enum ApkDownloadEvent{
        EVENT_APK_DOWNLOAD("EVENT_APK_DOWNLOAD");
        private final String eventName;
        ApkDownloadEvent(String eventName){
            this.eventName = eventName;
        }
        @Override
        public String toString() {
            return eventName;
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    public void initDownloadConfig(String cacheDir, int taskExecutes, int queueSize, int downloadParts, int connectTimeout) {
        Log.i("--==>", "initDownloadConfig: ");
        String cacheAbsPath = context.getCacheDir().getAbsolutePath();
        File cache;
        // An empty or null cacheDir falls back to the app's cache directory.
        if (!TextUtils.isEmpty(cacheDir)) {
            cache = new File(cacheDir);
        } else {
            cache = new File(cacheAbsPath);
        }
        // Creates the directory tree when the path is missing.
        if (!cache.exists() || cache.isFile()) {
            cache.mkdirs();
        }
        // Sets mode 755 on the save directory through PackageUtil2 before handing it to the
        // config.
        PackageUtil2.setPathPermission("755", cache.getAbsolutePath());
        // A zero thread count, queue size or part count is raised to 1, e.g. taskExecutes 0 gives
        // setMaxThreads(1) while 3 stays 3; negative values and connectTimeout pass through
        // unchanged.
        DownloadConfig2 cfg = new DownloadConfig2(context)
                .setVerbose(true)
                .setMaxThreads(taskExecutes == 0 ? 1 : taskExecutes)
                .setQueueSize(queueSize == 0 ? 1 : queueSize)
                .setMaxConnections(downloadParts == 0 ? 1 : downloadParts)
                .setConnectTimeout(connectTimeout)
                .setSaveDir(cache);
        cfg.setEncrypt(false);//不加密
        cfg.setVerify(false);
        // Installs the configuration in DownloadTask, whose static methods every other call here
        // goes through.
        DownloadTask.init(cfg);
    }

    public void download(String pkg, String url, String cacheName, int priority, EsPromise esPromise) {
        // The promise is passed to DownloadTask along with the entry; this method does not resolve
        // it itself.
        DownloadEntry entry = new DownloadEntry(pkg, url, cacheName, priority);
        LogUtils2.logDebug("DownloadApkModule", "download: " + entry);
        DownloadTask.download(entry, esPromise);
    }

    public void queryById(String id, EsPromise esPromise) {
        DownloadEntry entry = DownloadTask.find(id);
        EsMap esMap = new EsMap();
        // An unknown id still resolves, with E_DOWNLOAD_INFO set to an empty string instead of the
        // Gson JSON of the entry.
        esMap.pushString(E_DOWNLOAD_INFO, entry != null ? new Gson().toJson(entry) : "");
        esPromise.resolve(esMap);
    }

    public void cancel(String id, String pkg, String url, int priority, EsPromise esPromise) {
        // Cancels the running task, then deletes the stored entry by id; resolves true only when
        // an entry was found, false otherwise.
        DownloadEntry entry = DownloadTask.find(id);
        LogUtils2.logDebug("DownloadApkModule", "cancel: " + entry);
        boolean result = false;
        if (entry != null) {
            DownloadTask.cancel(entry);
            DownloadTask.delete(entry.id);
            result = true;
        }
        esPromise.resolve(result);
    }

    public void pause(String id, String pkg, String url, int priority, EsPromise esPromise) {
        // Unlike cancel, pause keeps the stored entry; resolves true when an entry with this id
        // exists.
        DownloadEntry entry = DownloadTask.find(id);
        Log.i("--==>", "pause: " + entry);
        boolean result = false;
        if (entry != null) {
            DownloadTask.pause(entry);
            result = true;
        }
        esPromise.resolve(result);
    }

    public void register(EsPromise esPromise) {
        // Removing the old observer first keeps repeated register calls from delivering each
        // change twice.
        if (downloadListener != null) {
            DownloadTask.removeListener(downloadListener);
            downloadListener = null;
        }
        downloadListener = new DownloadEntryObserver() {
            @Override
            public void onEntryChanged(DownloadEntry entry) {
                dispatchEntryEvent(entry);
            }
        };
        DownloadTask.addListener(downloadListener);
        // A null promise is accepted; the observer is added either way.
        if (esPromise != null) {
            esPromise.resolve(true);
        }
    }

    public void unregister(EsPromise esPromise) {
        // With no observer registered this only resolves true.
        if (downloadListener != null) {
            DownloadTask.removeListener(downloadListener);
            downloadListener = null;
        }
        esPromise.resolve(true);
    }

    private void dispatchEntryEvent(DownloadEntry entry) {
        // This switch only logs; the event below is built and sent for every status, including any
        // the switch does not name.
        switch (entry.status){
            case IDLE:
            case CANCELLED:
            {
                LogUtils2.logDebug("DownloadApkModule", "doNextDownloadAction: 空闲、取消 ------ 重新下载");
            }
            break;
            case WAITING:
            {
                LogUtils2.logDebug("DownloadApkModule", "doNextDownloadAction: 等待 ------");
            }
            break;
            case PAUSED:
            {
                LogUtils2.logDebug("DownloadApkModule", "doNextDownloadAction: 暂停 ------ 恢复下载");
            }
            break;
            case CONNECTING:
            case CONNECT_SUCCESSFUL:
            {
                LogUtils2.logDebug("DownloadApkModule", "doNextDownloadAction: 连接、连接上 ------");
                LogUtils2.logDebug("DownloadApkModule", "doNextDownloadAction: 建立连接，上报下载 : [ " + entry.pkgName + " | " + entry.url + "]");
            }
            break;
            case DOWNLOADING:
            {
                // Logs a two-decimal percent, e.g. 512 of 1024 bytes gives 50.00%.
                LogUtils2.logDebug("DownloadApkModule", "doNextDownloadAction: 下载中 ------ 下载进度 ："
                        +String.format("%.2f",((float)entry.currentLength/(float)entry.totalLength)*100)
                        +"%");
            }
            break;
            case COMPLETED:
            {
                LogUtils2.logDebug("DownloadApkModule", "doNextDownloadAction: 下载完成 ------ 直接安装");
            }
            break;
            case ERROR:
            {
                LogUtils2.logDebug("DownloadApkModule", "doNextDownloadAction: 下载失败 ------ 检查下载连接 ：[ "+entry.url +" ]");
            }
            break;
            default:
                break;
        }

        EsMap esMap = new EsMap();
        // The status ordinal is sent, so reordering the DownloadEntry.Status constants changes the
        // numbers listeners receive.
        esMap.pushInt(ACTION_TYPE, entry.status.ordinal());
        esMap.pushString(E_PKG_NAME, entry.pkgName);
        if (entry.status == DownloadEntry.Status.DOWNLOADING) {
            // Progress is truncated to a whole percent: 1023 of 2048 gives 49.95, which is sent as
            // 49. With totalLength 0 the float division yields NaN, which casts to 0, or Infinity,
            // which casts to Integer.MAX_VALUE.
            esMap.pushInt(E_PROGRESS, (int) (entry.currentLength * 1.0f / (entry.totalLength * 1.0f) * 100));
        }
        if (entry.status == DownloadEntry.Status.ERROR) {
            // On ERROR the HTTP code and message are always added, and the real URL only when it
            // is non-empty.
            esMap.pushInt(E_ERROR_CODE, entry.httpCode);
            esMap.pushString(E_ERROR_MESSAGE, entry.errorMsg);
            if (!TextUtils.isEmpty(entry.realUrl)) {
                esMap.pushString(E_REAL_URL, entry.realUrl);
            }
        }
        // The event is sent with this module as its source.
        EsProxy.get().sendNativeEventTraceable(this,ApkDownloadEvent.EVENT_APK_DOWNLOAD.toString(),esMap);
    }

    @Override
    public void destroy() {
        // Detaching the observer here stops events from reaching a destroyed module.
        if (downloadListener != null) {
            DownloadTask.removeListener(downloadListener);
            downloadListener = null;
        }
    }

}
