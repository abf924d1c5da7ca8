/*
 * Stores string and boolean values as Properties text in one file under the app's files directory,
 * so separate processes of the same app can share them. init must run first to set the static
 * file; until then, and while the file does not exist, getters return their defaults and setters
 * do nothing. Reads take a shared lock on the whole file and parse it. Writes take an exclusive
 * lock, reload the current content, change one key, then truncate and rewrite the entire file.
 * Failures are logged, never thrown.
 */
package dradelor.sdk.support.track;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Properties;

/**
 * 存 SharedPreferences 的替代，文件位于：dataDir/files/<fileName>，
 * 同一包名共用同一文件，可实现不同进程之间共享，
 * 频繁读写的的数据不要存到这里来
 *
 * 注意：使用前必须先调用 init()
 *
 */
public class SyncFileUtils {

    static private final String TAG = "--==>";

    /**
     * Stays null until init; every accessor checks it before touching the file.
     */
    private static File markFile;

    public static void init(Context context, String fileName) {
        // Only the first call takes effect, so a later call with a different fileName is silently
        // ignored.
        if (markFile != null) {
            return;
        }
        markFile = new File(context.getFilesDir(), fileName);
    }

    /**
     * A missing key counts as false, so this is true unless either key holds exactly "true"; each
     * getMark locks separately, so a write can land between the two reads.
     */
    public static boolean bothFalse(String key1, String key2) {
        return !getMark(key1) && !getMark(key2);
    }

    public static String getString(String key, String defValue) {
        if (markFile == null) {
            Log.e(TAG, "init() 未调用");
            return defValue;
        }
        if (!markFile.exists()) {
            return defValue;
        }
        FileInputStream fileInputStream = null;
        FileChannel channel = null;
        FileLock fileLock = null;
        try {
            fileInputStream = new FileInputStream(markFile);
            channel = fileInputStream.getChannel();

            // Shared lock from offset 0 to Long.MAX_VALUE covers the whole file, letting readers
            // overlap while waiting out any writer's exclusive lock.
            fileLock = channel.lock(0, Long.MAX_VALUE, true);
            Properties properties = new Properties();
            properties.load(fileInputStream);

            // Returning here still runs the finally block, so the lock is released and streams
            // closed.
            return properties.getProperty(key, defValue);
        } catch (Exception e) {
            Log.e(TAG, "读 String 失败", e);
        } finally {
            // The lock is released before its channel is closed.
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (Exception e2) {

                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception e2) {

                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e2) {

                }
            }
        }
        // Reached only when reading or parsing threw.
        return defValue;
    }

    public static void setString(String key, String value) {
        if (markFile == null) {
            Log.e(TAG, "init() 未调用");
            return;
        }
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        FileLock fileLock = null;
        FileChannel channel = null;
        try {
            // Append mode keeps the file from being truncated on open, before the lock is held and
            // the old content is reloaded.
            fileOutputStream = new FileOutputStream(markFile, true);

            channel = fileOutputStream.getChannel();
            fileLock = channel.lock();
            Properties properties = new Properties();
            try {
                // A second stream reads the existing content; for an empty new file this loads
                // nothing and the write starts from an empty set.
                fileInputStream = new FileInputStream(markFile);
                properties.load(fileInputStream);
            } catch (Exception e2) {
                // 读取旧内容失败时按空内容继续写入
            }
            // A null value deletes the key, so a later getString returns its default.
            if (value == null) {
                properties.remove(key);
            } else {
                properties.setProperty(key, value);
            }
            // Truncating to zero first means the appending stream writes from the start, replacing
            // everything; for "a=1" plus "b=2", setString("b", null) leaves a date comment line
            // followed by a=1.
            channel.truncate(0);
            properties.store(fileOutputStream, null);
            fileOutputStream.flush();
        } catch (Exception e) {
            Log.e(TAG, "写 String 失败", e);
        } finally {
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (Exception e2) {

                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e2) {

                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception e2) {

                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e2) {

                }
            }
        }
    }

    public static boolean getMark(String key) {
        if (markFile == null) {
            Log.e(TAG, "init() 未调用");
            return false;
        }
        if (!markFile.exists()) {
            return false;
        }
        FileInputStream fileInputStream = null;
        FileChannel channel = null;
        FileLock fileLock = null;
        try {
            fileInputStream = new FileInputStream(markFile);
            channel = fileInputStream.getChannel();

            fileLock = channel.lock(0, Long.MAX_VALUE, true);
            Properties properties = new Properties();
            properties.load(fileInputStream);

            // Only the exact text "true" counts; "TRUE", "false" or an absent key all give false.
            return "true".equals(properties.getProperty(key));
        } catch (Exception e) {
            Log.e(TAG, "读标记失败", e);
        } finally {
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (Exception e2) {

                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception e2) {

                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e2) {

                }
            }
        }
        // Reached only when reading or parsing threw.
        return false;
    }

    public static void setMark(String key, boolean mark) {
        if (markFile == null) {
            Log.e(TAG, "init() 未调用");
            return;
        }
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        FileLock fileLock = null;
        FileChannel channel = null;
        try {
            fileOutputStream = new FileOutputStream(markFile, true);

            channel = fileOutputStream.getChannel();
            // Exclusive lock, so no other process reads or writes between the reload and the
            // rewrite below.
            fileLock = channel.lock();
            Properties properties = new Properties();
            try {
                fileInputStream = new FileInputStream(markFile);
                properties.load(fileInputStream);
            } catch (Exception e2) {

            }
            // Stored as "true"/"false" text in the same file, so getString on the same key sees
            // these values too.
            properties.setProperty(key, mark ? "true" : "false");
            // Same truncate-then-store rewrite as setString, keeping every other key loaded above.
            channel.truncate(0);
            properties.store(fileOutputStream, null);
            fileOutputStream.flush();
        } catch (Exception e) {
            Log.e(TAG, "写标记失败", e);
        } finally {
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (Exception e2) {

                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e2) {

                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception e2) {

                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e2) {

                }
            }
        }
    }
}
