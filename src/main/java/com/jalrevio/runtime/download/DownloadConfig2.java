/*
 * Mutable downloader settings, filled through setters (most of them chainable) and read through
 * getters. The defaults are three threads, three retries and three connections, 30000 ms timeouts,
 * an 800 buffer size, a 2500 ms progress interval, an unbounded queue, and mobile data and forced
 * redownload both off. getDownloadFile resolves file names against the directory given to
 * setSaveDir. The verbose flag is static, so it is shared by every instance.
 */
package com.jalrevio.runtime.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DownloadConfig2 {

    /**
     * Static, so calling setVerbose on any instance changes the flag for all of them.
     */
    public static boolean verbose = true;

    private int maxThreads = 3;

    private int maxRetries = 3;

    private File saveDir = null;

    private int bufferSize = 800;
    private boolean allowMobile = false;

    private boolean forceRedownload = false;

    private Context context;

    private int maxConnections = 3;

    private long progressIntervalMs = 2500;

    /**
     * 50 * 1024 * 1024 = 52,428,800, computed in int arithmetic and then widened; the result is
     * well inside int range.
     */
    private long maxSize = 50 * 1024 * 1024;

    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private boolean resumable;

    /** 最多排队等待的任务数（不含正在下载的） */
    private int queueSize = Integer.MAX_VALUE;

    /** 下载文件加密、校验：下载器两者都不做，调用方也都关着 */
    private boolean encrypt;
    private boolean verify;

    public DownloadConfig2(Context context) {
        this.context = context;
    }

    /**
     * 确认下载缓存目录是否存在
     */
    private void ensureSaveDir(File dir) {
        // Assigns the field as well, so setSaveDir's own assignment is repeated; mkdirs creates
        // any missing parent directories too.
        saveDir = dir;
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
    }

    /**
     * Hands out the application context rather than the one passed to the constructor, which could
     * be an Activity.
     */
    public Context getContext() {
        return context.getApplicationContext();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public DownloadConfig2 setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public DownloadConfig2 setQueueSize(int queueSize) {
        this.queueSize = queueSize;
        return this;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    /**
     * Creates an empty file when none exists, so callers normally get an existing path.
     * createNewFile's result and any IOException are only logged, so the returned File may still
     * not exist.
     */
    public File getDownloadFile(String fileName) {
        File file = new File(saveDir, fileName);
        if (!file.exists()) {
            try {
                Log.i("--==>", "get Download file result:" + file.createNewFile() + " name:" + fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public long getProgressInterval() {
        return progressIntervalMs;
    }

    public boolean isResumable() {
        return resumable;
    }

    public boolean isAllowMobile() {
        return allowMobile;
    }

    public boolean isForceRedownload() {
        return forceRedownload;
    }

    public void setAllowMobile(boolean allowMobile) {
        this.allowMobile = allowMobile;
    }

    public DownloadConfig2 setVerbose(boolean verbose) {
        DownloadConfig2.verbose = verbose;
        return this;
    }

    /**
     * Both stores the directory and creates it on disk, so it must run before files are requested
     * from it.
     */
    public DownloadConfig2 setSaveDir(File saveDir) {
        this.saveDir = saveDir;
        ensureSaveDir(saveDir);
        return this;
    }

    public DownloadConfig2 setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
        return this;
    }

    public DownloadConfig2 setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public DownloadConfig2 setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
        return this;
    }

    public DownloadConfig2 setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public void setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
    }
}
