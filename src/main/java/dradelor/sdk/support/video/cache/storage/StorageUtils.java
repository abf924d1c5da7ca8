package dradelor.sdk.support.video.cache.storage;

import android.app.Application;

import com.talterio.toolkit.utils.FileUtils;

import dradelor.sdk.support.video.cache.control.CacheInitHelper;

import java.io.File;

/**
 * Where the video cache keeps its files: one folder per cached URL under getCacheDir().
 */
public final class StorageUtils {

    private static final String CACHE_DIR_NAME = "video_cache";

    private StorageUtils() {
    }

    /** The app's external cache directory when there is one, else its internal one; CacheInitHelper.init must have run. */
    public static File getCacheDir() {
        Application application = CacheInitHelper.getInstance().getApplication();
        if (application == null) {
            throw new IllegalStateException("CacheInitHelper.init was not called");
        }
        File base = application.getExternalCacheDir();
        return new File(base != null ? base : application.getCacheDir(), CACHE_DIR_NAME);
    }

    /**
     * Deletes each entry of dir that has not been written for longer than expireTime ms; a
     * negative expireTime deletes them all.
     */
    public static void deleteCacheFiles(File dir, long expireTime) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            if (expireTime < 0 || now - file.lastModified() > expireTime) {
                FileUtils.delete(file);
            }
        }
    }

    public static int addFlag(int flags, int flag) {
        return flags | flag;
    }
}
