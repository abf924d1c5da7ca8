// Stand-in for the Tencent TBS file-reader SDK (a native document engine with an online licence
// check, not served by any registry). The document engine is not rebuilt here, and the licence
// check always refuses: initEngineAsync reports action 7002 with a non-zero code, the engine never
// counts as loaded and openFileReader opens nothing.
package com.tencent.tbs.reader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class TbsFileInterfaceImpl {

    /** Engine init finished; args is the result code (0 = loaded). */
    public static final int ACTION_INIT_ENGINE = 7002;
    /** Result code of the refused licence check. */
    public static final int ERROR_LICENSE_REFUSED = -1;
    /** openFileReader's result while the engine is not loaded. */
    public static final int ERROR_ENGINE_NOT_LOADED = -2;

    private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList(
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"));

    private static final TbsFileInterfaceImpl INSTANCE = new TbsFileInterfaceImpl();

    public static TbsFileInterfaceImpl getInstance() {
        return INSTANCE;
    }

    public static void setLicenseKey(String key) {
        // the licence check below refuses every key, so none is kept
    }

    public static boolean isEngineLoaded() {
        return false;
    }

    public static boolean canOpenFileExt(String fileExt) {
        return fileExt != null && SUPPORTED.contains(fileExt.toLowerCase(Locale.ROOT));
    }

    /**
     * Checks the licence key set before and answers on the main thread with action 7002. The
     * licence server can't be reached from here, so the check refuses every key.
     */
    public static void initEngineAsync(Context context, ITbsReaderCallback callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onCallBackAction(ACTION_INIT_ENGINE, ERROR_LICENSE_REFUSED, null));
    }

    public int openFileReader(Context context, Bundle options, ITbsReaderCallback callback, FrameLayout parent) {
        return ERROR_ENGINE_NOT_LOADED;
    }

    public void gotoPosition(Bundle position) {
    }

    public void closeFileReader() {
    }
}
