/*
 * Stores boolean marks as key=value lines in sync_mark.properties under the app's files directory,
 * shared between processes through file locks. init3 must run first to set the file path; before
 * that, readers and writers log an error and do nothing. isMarkSet reads under a shared lock, and
 * writeMark rewrites the whole file under an exclusive lock, keeping the other keys.
 */
package com.jalrevio.runtime.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 标记文件 —— 进程间共享，读写时加文件锁
 */
public class SyncMarkFile {
    private static File markFile;

    /**
     * Returns false when the file is missing, when the key is absent, when its value is anything
     * but the exact text true, or when reading fails.
     */
    public static boolean isMarkSet(String key) {
        if (markFile == null) {
            Log.e("--==>", "init() 未调用");
            return false;
        }
        if (!markFile.exists()) return false;

        FileInputStream stream = null;
        FileChannel channel = null;
        FileLock lock = null;
        try {
            stream = new FileInputStream(markFile);
            channel = stream.getChannel();
            lock = channel.lock(0L, Long.MAX_VALUE, true); // 共享锁（读锁）
            java.util.Properties props = new java.util.Properties();
            props.load(stream);
            return "true".equals(props.getProperty(key));
        } catch (Exception e) {
            Log.e("--==>", "读标记失败", e);
            return false;
        } finally {
            if (lock != null) try { lock.release(); } catch (Exception ignored) {}
            if (channel != null) try { channel.close(); } catch (Exception ignored) {}
            if (stream != null) try { stream.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Only the first call sets the path; later calls keep it, even with another context. No file
     * is created here.
     */
    public static void init3(Context context) {

        if (markFile != null) return;
        File dir = context.getFilesDir();
        markFile = new File(dir, "sync_mark.properties");

    }

    public static void writeMark(String key, boolean value) {
        if (markFile == null) {
            Log.e("--==>", "init() 未调用");
            return;
        }

        FileOutputStream stream = null;
        FileInputStream tmp = null;
        FileChannel channel = null;
        FileLock lock = null;
        try {
            // The exclusive lock is taken before reading, so no other writer can change the file in between.
            stream = new FileOutputStream(markFile, true);
            channel = stream.getChannel();
            lock = channel.lock(); // 排他锁
            // 读出所有现有 key，只改目标 key
            java.util.Properties props = new java.util.Properties();
            // The append-mode stream above has just created the file if it was absent, so this
            // check is normally true, and an empty file loads no keys.
            if (markFile.exists()) {
                try {
                    // Closing any stream on the file drops this process's lock, so tmp is closed last.
                    tmp = new FileInputStream(markFile);
                    props.load(tmp);
                } catch (Exception e) {
                    // 文件损坏也忽略，后面直接覆盖
                }
            }
            // For example, a file holding a=true, followed by writeMark("b", false), ends up with
            // a=true and b=false.
            props.setProperty(key, value ? "true" : "false");

            // The file is emptied under the lock just before the new contents are stored.
            channel.truncate(0);
            props.store(stream, null);
            stream.flush();
        } catch (Exception e) {
            Log.e("--==>", "写标记失败", e);
        } finally {
            if (lock != null) try { lock.release(); } catch (Exception ignored) {}
            if (channel != null) try { channel.close(); } catch (Exception ignored) {}
            if (stream != null) try { stream.close(); } catch (Exception ignored) {}
            if (tmp != null) try { tmp.close(); } catch (Exception ignored) {}
        }
    }
}
