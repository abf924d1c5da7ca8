/*
 * Keeps boolean marks for named features in one properties file, so that several processes can
 * share them. init3 must run first to fix the file path. After that, readMark takes a shared lock
 * and reads one key, and writeMark takes an exclusive lock, reads the whole set, changes one key
 * and rewrites the file. Any failure is logged and treated as false, or as a write that did not
 * happen.
 */
package com.jalrevio.runtime.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Properties;

/**
 * 基于同步文件加文件锁的跨进程状态标记存储。
 * 用一个固定位置的文件保存多个功能点的状态标记（key -> boolean），
 * 读写时对该文件加 FileLock。
 *
 * 读写流程：
 * 1. 初始化后，凡需要使用标记的进程，都读写同一个 markFile；
 * 2. 读标记：以共享锁锁住同步文件，读其中配置项，解锁返回该项；
 * 3. 写标记：以排他锁锁住同步文件，合并写入/更新该配置项后解锁。
 */
public class SyncMarkStore {
    /**
     * Set once per process by init3. While it is null, readMark returns false and writeMark does
     * nothing.
     */
    private static File markFile;

    /**
     * 初始化同步文件路径：Context.getFilesDir()/sync_mark.properties
     */
    public static void init3(Context context) {
        // A later init3 call keeps the first path, so a different Context passed afterwards cannot
        // move the store.
        if (markFile != null) return;
        markFile = new File(context.getFilesDir(), "sync_mark.properties");
    }

    /**
     * 读取某个功能点的标记（共享锁，多读不互斥）
     * 文件不存在或读取失败都视为 false（未处理过）
     */
    public static boolean readMark(String key) {
        if (markFile == null) {
            Log.e("--==>", "init() 未调用");
            return false;
        }
        // A missing file means no mark was ever written, so it reads as false without taking a
        // lock.
        if (!markFile.exists()) return false;

        FileInputStream fis = null;
        FileChannel channel = null;
        FileLock lock = null;
        try {
            fis = new FileInputStream(markFile);
            channel = fis.getChannel();
            //共享锁，多个进程可同时读
            lock = channel.lock(0, Long.MAX_VALUE, true);

            Properties props = new Properties();
            props.load(fis);
            // Only the exact text "true" counts. A missing key, "false" or any other value gives
            // false.
            return "true".equals(props.getProperty(key));
        } catch (Exception e) {
            Log.e("--==>", "读标记失败", e);
            return false;
        } finally {
            if (lock != null) try { lock.release(); } catch (Exception ignored) {}
            if (channel != null) try { channel.close(); } catch (Exception ignored) {}
            if (fis != null) try { fis.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * 写入某个功能点的标记（排他锁）
     */
    public static void writeMark(String key, boolean value) {
        if (markFile == null) {
            Log.e("--==>", "init() 未调用");
            return;
        }

        FileOutputStream fos = null;
        FileInputStream fis = null;
        FileChannel channel = null;
        FileLock lock = null;
        try {
            // Opening with append=true keeps the content; the exclusive lock is taken before the
            // existing marks are read and the file is emptied.
            fos = new FileOutputStream(markFile, true);
            channel = fos.getChannel();
            //排他锁，同一时间只有一个进程写入
            lock = channel.lock();

            // All existing marks are loaded so that writing one key keeps the others. For example,
            // a file holding a=true gets b=false added and ends up with both.
            Properties props = new Properties();
            if (markFile.exists()) {
                // 旧标记读取失败时忽略，直接覆盖写入
                try {
                    // Closing any stream on the file drops this process's lock, so fis is closed last.
                    fis = new FileInputStream(markFile);
                    props.load(fis);
                } catch (Exception ignored) {}
            }
            // Stored as the text "true" or "false", which is the form readMark compares against.
            props.setProperty(key, value ? "true" : "false");

            // The file is emptied and the full set written back, so each key appears exactly once.
            channel.truncate(0);
            props.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            // The caller is not told about a failed write; a later read may still see the old
            // value.
            Log.e("--==>", "写标记失败", e);
        } finally {
            if (lock != null) try { lock.release(); } catch (Exception ignored) {}
            if (channel != null) try { channel.close(); } catch (Exception ignored) {}
            if (fos != null) try { fos.close(); } catch (Exception ignored) {}
            if (fis != null) try { fis.close(); } catch (Exception ignored) {}
        }
    }
}
