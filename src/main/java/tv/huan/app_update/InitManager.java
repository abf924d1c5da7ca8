/*
 * Checks the caller's context and assigned keys, stores them in shared static fields of
 * BasicConfig, and then prepares the quiet downloader. init saves the application context, writes
 * the keys and flags, and schedules download setup on the main thread. The two shorter overloads
 * default enableLog and isDebug to false. Other code reads the context through getInstance and the
 * values through BasicConfig, so init should run before that code.
 */
package tv.huan.app_update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import tv.huan.app_update.net.BasicConfig;
import tv.huan.app_update.update.download.DownloadConfig;
import tv.huan.app_update.update.download.core.QuietDownloader;
import tv.huan.app_update.utils.ApActivityUtils;
import tv.huan.app_update.utils.HttpsTrustUtils;

/**
 * 入参定义
 */
public class InitManager {

    public static final String TAG = "HuanInitManager";

    /**
     * Holds the application context rather than the caller's context once setInstance has run, and
     * is null until then.
     */
    public static Context instance;

    public static Context getInstance() { return instance; }

    /**
     * Only the application context is kept here, while the context as passed goes to the activity
     * utility.
     */
    public static void setInstance(Context context) {
        instance = context.getApplicationContext();
        ApActivityUtils.Holder.manager.init(context);
    }

    public static int init(Context context, String apiKey, String secretKey, String channelCode, String downPath) {
        return init(context, apiKey, secretKey, channelCode, downPath, false, false);
    }

    public static int init(Context context, String apiKey, String secretKey, String channelCode, String downPath, boolean enableLog) {
        return init(context, apiKey, secretKey, channelCode, downPath, enableLog, false);
    }

    /**
     * Returns -1 when the context is null or apiKey, secretKey or channelCode is null or empty, -3
     * when any step throws an Exception or Error, and 0 otherwise.
     */
    public static int init(
            Context context,
            String apiKey,
            String secretKey,
            String channelCode,
            String downPath,
            boolean enableLog,
            boolean isDebug
    ) {
        try{
            if (null == context) return -1;

            if(TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) return -1;

            if(TextUtils.isEmpty(channelCode)) return -1;

            // The context is stored before the config and download setup that follow.
            setInstance(context);

            setBasicConfig(apiKey, secretKey, channelCode, isDebug, enableLog);

            // The downloader is set up later on the main thread, so a result of 0 does not mean it
            // is ready, and a failure there does not become -3.
            initDownload(context, downPath);

        }catch (Exception exception){
            exception.printStackTrace();
            return -3;

        }catch (Error error){
            error.printStackTrace();
            return -3;
        }

        return 0;
    }

    public static void initDownload(final Context mContext, final String savePath) {

        HttpsTrustUtils.handleSSLHandshake();

        // Posting defers the work until the main looper runs it, even when this is called from the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String defaultSavePath = mContext.getCacheDir().getAbsolutePath();

                File directory;
                // A null or empty savePath falls back to the app's cache directory.
                if(!TextUtils.isEmpty(savePath)) {
                    directory = new File(savePath);
                }else{
                    directory = new File(defaultSavePath);
                }

                if (!directory.exists() || directory.isFile()){
                    directory.mkdirs ();
                }
                /************************** 静默下载目录 ********************************/
                BasicConfig.DOWNLOAD_PATH = directory.getAbsolutePath();

                // The resolved absolute path is published through BasicConfig.DOWNLOAD_PATH and
                // used as the download directory, and the pool is limited to one task and one
                // thread.
                DownloadConfig config = new DownloadConfig(mContext)
                        .setDebug(true)                         // 是否开启debug模式
                        .setMaxDownloadTasks (1)                // 设置任务池大小
                        .setMaxDownloadThreads (1)              // 设置线程池大小
                        .setMaxRetryCount (1)                   // 设置重试次数
                        .setMinOperateInterval (500)    // 设置常规操作的时间间隔
                        .setDownloadDir(directory);             //设置下载目录

                config.setOpenRetry(false);                     //关闭下载重试连接
                config.setAutoRecovery(false);                  //关闭任务重连任务池
                // The downloader is initialized only after the directory and every setting,
                // including the two switched off just above, are applied.
                QuietDownloader.initializeDownloader(config);
            }
        });
    }

    /**
     *
     * @param apiKey       - 分配的apikey
     * @param secretKey    - 分配的secretKey
     * @param channelCode  - 分配的channelCode
     * @param isDebug      - 是否是调试模式
     * @param releaseHULog - 是否开启日志显示
     */
    public static void setBasicConfig(String apiKey, String secretKey, String channelCode, boolean isDebug,boolean releaseHULog) {
        BasicConfig.SILENCE_API_KEY = apiKey;
        BasicConfig.SILENCE_SECRET_KEY = secretKey;
        BasicConfig.CHANNEL_CODE = channelCode;
        // IS_RELEASE is the inverse of isDebug, so the default of false gives a release setup.
        BasicConfig.IS_RELEASE = !isDebug;
        BasicConfig.SWITCH.SWITCH_LOG = releaseHULog;
        if (releaseHULog)
            Log.i(TAG, "开启日志显示");
    }
}
