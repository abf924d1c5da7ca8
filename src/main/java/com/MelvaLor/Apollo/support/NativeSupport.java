package com.MelvaLor.Apollo.support;

import android.content.Context;

import com.MelvaLor.Apollo.ApolloSDK;
import com.MelvaLor.Apollo.Global;
import com.MelvaLor.Apollo.StringUtil;
import com.MelvaLor.Apollo.util.ApolloLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the player's native libraries: the FFmpeg library first, then libu3player.so, from the
 * debug folder when one is set, else from the app's native library folder or from
 * {@link Global#gApolloSoPath} (see {@link Global#gLoadFromAppLibPath}).
 */
public class NativeSupport {
    private static final String TAG = "NativeSupport";

    private static final List<String> sLoadingLibs = new ArrayList<>();
    private static String sLoadError;

    public static synchronized boolean loadU3playerNativeLibraries(Context context) {
        sLoadingLibs.clear();
        sLoadError = null;
        String dir = libraryPath(context);
        for (String name : new String[]{ApolloSDK.getFFmpegSoFullName(), ApolloSDK.getPlayerSoFullName()}) {
            File lib = new File(dir == null ? "" : dir, name);
            sLoadingLibs.add(lib.getPath());
            try {
                if (dir != null && lib.isFile()) {
                    System.load(lib.getPath());
                } else if (dir == null || Global.gLoadFromAppLibPath) {
                    // let the system find it on the app's library path
                    System.loadLibrary(name.substring(3, name.length() - 3));
                } else {
                    sLoadError = "not found: " + lib.getPath();
                    ApolloLog.e(TAG, sLoadError);
                    return false;
                }
            } catch (UnsatisfiedLinkError | SecurityException e) {
                sLoadError = "load " + lib.getPath() + " failed: " + e.getMessage();
                ApolloLog.e(TAG, sLoadError);
                return false;
            }
        }
        sLoadingLibs.clear();
        return true;
    }

    /**
     * @return why the last load failed, or null
     */
    public static synchronized String getSoLoadErrorDescription() {
        return sLoadError;
    }

    /**
     * @return the paths of the libraries the last failed load had tried; empty after a success
     */
    public static synchronized List<String> getLoadingLibList() {
        return new ArrayList<>(sLoadingLibs);
    }

    /**
     * @return the folder the libraries are loaded from
     */
    public static String getNativeLibraryPath() {
        return libraryPath(ApolloSDK.getApplicationContext());
    }

    private static String libraryPath(Context context) {
        if (!StringUtil.isEmpty(Global.gApolloDebugSoPath)) {
            return Global.gApolloDebugSoPath;
        }
        if (Global.gLoadFromAppLibPath || StringUtil.isEmpty(Global.gApolloSoPath)) {
            return context == null ? null : context.getApplicationInfo().nativeLibraryDir;
        }
        return Global.gApolloSoPath;
    }
}
