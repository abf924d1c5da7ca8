package tv.huan.app_update.update.download;

import android.content.Context;

import java.io.File;

/**
 * Settings of QuietDownloader. The download folder defaults to the app's cache folder.
 */
public class DownloadConfig {

    private final Context context;
    private boolean debug;
    private int maxDownloadTasks = 1;
    private int maxDownloadThreads = 1;
    private int maxRetryCount = 1;
    private int minOperateInterval = 500;
    private File downloadDir;
    private boolean openRetry = true;
    private boolean autoRecovery = true;

    public DownloadConfig(Context context) {
        this.context = context.getApplicationContext();
        this.downloadDir = this.context.getCacheDir();
    }

    /** Logs the downloader's steps. */
    public DownloadConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** How many downloads may run at once. */
    public DownloadConfig setMaxDownloadTasks(int maxDownloadTasks) {
        this.maxDownloadTasks = maxDownloadTasks;
        return this;
    }

    /** How many worker threads the downloader may use. */
    public DownloadConfig setMaxDownloadThreads(int maxDownloadThreads) {
        this.maxDownloadThreads = maxDownloadThreads;
        return this;
    }

    /** How many more times a failed download is tried while retry is open. */
    public DownloadConfig setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    /** Least time in ms between two progress notifications of one download. */
    public DownloadConfig setMinOperateInterval(int minOperateInterval) {
        this.minOperateInterval = minOperateInterval;
        return this;
    }

    public DownloadConfig setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
        return this;
    }

    public void setOpenRetry(boolean openRetry) {
        this.openRetry = openRetry;
    }

    /** When on, initializing the downloader restarts the paused and failed downloads it holds. */
    public void setAutoRecovery(boolean autoRecovery) {
        this.autoRecovery = autoRecovery;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getMaxDownloadTasks() {
        return maxDownloadTasks;
    }

    public int getMaxDownloadThreads() {
        return maxDownloadThreads;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public int getMinOperateInterval() {
        return minOperateInterval;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    public boolean isOpenRetry() {
        return openRetry;
    }

    public boolean isAutoRecovery() {
        return autoRecovery;
    }
}
