// Stand-in for ByteDance's BoostMultiDex (com.bytedance:boost-multidex), a faster secondary-dex
// installer for old Dalvik devices that no registry here serves. It installs the secondary dex
// files through androidx MultiDex and runs no separate dex-optimize process.
package com.bytedance.boost_multidex;

import android.content.Context;

import androidx.multidex.MultiDex;

public class BoostMultiDex {

    /**
     * Name suffix of the process that optimizes dex files in the background. This stand-in never
     * starts one, so only a process declared with this suffix would match.
     */
    private static final String OPTIMIZE_PROCESS_SUFFIX = ":boost_multidex_optimize";

    /**
     * Installs the secondary dex files of the app. A failure is handed back in the result, not
     * thrown.
     */
    public static Result install(Context context) {
        Result result = new Result();
        try {
            MultiDex.install(context);
        } catch (Throwable t) {
            result.fatalThrowable = t;
        }
        return result;
    }

    public static boolean isOptimizeProcess(String processName) {
        return processName != null && processName.endsWith(OPTIMIZE_PROCESS_SUFFIX);
    }
}
