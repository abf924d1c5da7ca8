/*
 * Stores string key/value pairs in a Properties file under the app files dir and rewrites the
 * whole file on each change. Every public read or write takes a static lock shared by all
 * instances in the process; then loadAll or save takes a file lock on the channel. Typed getters
 * and setters convert to and from the string form.
 */
package com.jalrevio.runtime.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.Properties;

public class FileKVStore {

    private static final String TAG = "--==>";

    /**
     * Static, so two instances in one process that point at the same file are also serialized; the
     * file locks handle other processes.
     */
    private static final Object LOCK = new Object();

    private final File file;

    public FileKVStore(Context ctx, String spName) {
        File dir = new File(ctx.getFilesDir(), "kv_store");
        if (!dir.exists()) dir.mkdirs();
        this.file = new File(dir, spName + ".properties");
    }

    /* ---------- 公开 API ---------- */
    public void putString(String key, String value) {
        synchronized (LOCK) {
            // Read-modify-write under LOCK, so concurrent puts in this process don't drop each
            // other's keys.
            Properties props = loadAll();
            props.setProperty(key, value);
            save(props);
        }
    }

    public String getString(String key, String defVal) {
        synchronized (LOCK) {
            return loadAll().getProperty(key, defVal);
        }
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public boolean getBoolean(String key, boolean defVal) {
        String v = getString(key, null);
        // parseBoolean is case-insensitive for "true"; any other stored text, such as "yes", reads
        // as false rather than defVal.
        return v != null ? Boolean.parseBoolean(v) : defVal;
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public int getInt(String key, int defVal) {
        String v = getString(key, null);
        if (v == null) return defVal;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defVal;
        }
    }

    public void remove(String key) {
        synchronized (LOCK) {
            Properties props = loadAll();
            props.remove(key);
            save(props);
        }
    }

    public void clear() {
        synchronized (LOCK) {
            save(new Properties());
        }
    }

    /* ---------- 内部 ---------- */
    private Properties loadAll() {
        Properties props = new Properties();
        if (!file.exists()) return props;
        try (FileInputStream fis = new FileInputStream(file);
             FileLock ignored = fis.getChannel().lock(0, Long.MAX_VALUE, true)) {
            props.load(fis);
        } catch (IOException e) {
            Log.e(TAG, "FileKVStore load error", e);
        }
        return props;
    }


    private void save(Properties props) {
        // The file is truncated only after the exclusive lock is taken, so a reader never sees
        // an empty file in between.
        try (FileOutputStream fos = new FileOutputStream(file, true);
             FileLock ignored = fos.getChannel().lock()) {
            // Opening with append=true leaves the contents intact up to here; after truncate(0)
            // the append position is the start, so store writes the full set from offset zero.
            fos.getChannel().truncate(0);
            props.store(fos, null);
        } catch (IOException e) {
            Log.e(TAG, "FileKVStore save error", e);
        }
    }
}
