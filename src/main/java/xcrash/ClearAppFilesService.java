/*
 * Wipes the app's stored data when two qualifying crashes happen within 30 seconds. onCrash
 * filters the crash type, and isCrashInTriggerTime saves the current uptime in shared preferences
 * and compares it with the previously saved value. If they are close enough, clearAppData deletes
 * the contents of the data directory, the external app directory and the files directory, keeping
 * named entries.
 */
package xcrash;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talterio.toolkit.utils.FileUtils;
import com.talterio.toolkit.utils.SPUtils;
import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ClearAppFilesService {

    private static final String KEY_CRASH_TIME = "es_last_crash_time";
    /**
     * Milliseconds, since it is compared against differences of elapsedRealtime values.
     */
    private static final long CLEAR_APP_DATA_TRIGGER_TIME = 30000;

    /**
     * Deletes only the direct children of dir, skipping names found in exceptItems. A null list
     * deletes every child, and a missing or non-directory dir does nothing.
     */
    private void deleteChild(File dir, List<String> exceptItems) {
        if (dir == null || !dir.exists()) {
            return;
        }
        if (!dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (exceptItems == null || !exceptItems.contains(file.getName())) {
                FileUtils.delete(file);
            }
        }
    }

    private boolean isCrashInTriggerTime() {
        SPUtils sp = SPUtils.getInstance("es_app");
        long now = SystemClock.elapsedRealtime();
        long last = sp.getLong(KEY_CRASH_TIME, 0);
        // Saved before the comparison, so each call updates it. For example, last 10000 and now
        // 35000 give 25000, which is within the limit. With nothing saved, last is 0, so a crash
        // within 30 s of boot also counts.
        sp.put(KEY_CRASH_TIME, now, true);
        L.logD("lastCrashTime:" + last);
        L.logD("nowCrashTime:" + now);
        L.logD("triggerTime:" + CLEAR_APP_DATA_TRIGGER_TIME);
        // Uses elapsedRealtime, which restarts from zero at boot; a stored value from before a
        // reboot can exceed now, so such a value does not count as a recent crash.
        return now >= last && (now - last) <= CLEAR_APP_DATA_TRIGGER_TIME;
    }

    public void clearAppData() {
        Application app = Utils.getApp();
        if (app == null) {
            return;
        }
        L.logIF("clearAppData");
        // Keeps files and lib here; files is then emptied on its own, except xCrash.
        deleteChild(app.getFilesDir().getParentFile(), Arrays.asList("files", "lib"));
        // external storage may be unavailable
        File externalCacheDir = app.getExternalCacheDir();
        deleteChild(externalCacheDir == null ? null : externalCacheDir.getParentFile(), null);
        deleteChild(app.getFilesDir(), Arrays.asList("xCrash"));
    }

    public void onCrash(String crashType) {
        if (TextUtils.isEmpty(crashType)) {
            return;
        }
        if (!crashType.contains(".java.") && !crashType.contains(".native.")) {
            return;
        }
        // Errors are logged and swallowed so the crash callback does not throw.
        try {
            if (isCrashInTriggerTime()) {
                clearAppData();
            } else if (L.DEBUG) {
                L.logD("xcrash not in trigger time");
            }
        } catch (Exception e) {
            L.logE("xcrash clear app data", e);
        }
    }
}
