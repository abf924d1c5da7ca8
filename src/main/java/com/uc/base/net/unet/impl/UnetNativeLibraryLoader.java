/*
 * Finds and loads a native library described by a UnetLibraryInfo. The constructor builds an
 * ordered directory list: the builder's extras, then the app's native library directory, then each
 * java.library.path entry. findLibrary walks that list for the platform file name, preferring a
 * copy whose build id from BuildIdReader matches the expected one and otherwise falling back to
 * the first copy found. loadLibrary loads that absolute path with System.load and, on any failure,
 * retries with System.loadLibrary by plain name.
 */
package com.uc.base.net.unet.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.uc.base.net.unet.UnetLog;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

public class UnetNativeLibraryLoader {

    private UnetEngineManager.UnetEngineBuilder host;

    private Context context;

    /**
     * The list from host.getExtras() must accept add, and its own entries stay at the front, so
     * they are searched first.
     */
    private List<String> searchPaths;

    public UnetNativeLibraryLoader(UnetEngineManager.UnetEngineBuilder host) {
        this.host = host;
        this.context = host.getContext();
        this.searchPaths = host.getExtras();
        buildSearchPaths();
    }

    private void buildSearchPaths() {
        try {
            // If the ApplicationInfo lookup fails, only the stack trace is printed and the
            // java.library.path entries are still added.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES);
            this.searchPaths.add(appInfo.nativeLibraryDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String javalibraryPath = System.getProperty("java.library.path");
        if (null != javalibraryPath) {
            // Entries are split on ':' and given a trailing slash, so "/system/lib:/vendor/lib"
            // adds "/system/lib/" and "/vendor/lib/".
            StringTokenizer parser = new StringTokenizer(javalibraryPath, ":");
            while (parser.hasMoreTokens()) {
                searchPaths.add(parser.nextToken() + "/");
            }
        }
        for (String path : searchPaths) {
            UnetLog.debug("new_unet", "search path: %s", path);
        }
    }

    private String findLibrary(UnetLibraryInfo nativeLibrary) throws RuntimeException {
        // On Android this maps a name such as "unet" to "libunet.so".
        String mappedName = System.mapLibraryName(nativeLibrary.getName());
        File first = null;
        String firstBuildId = null;
        for (String search : searchPaths) {
            File searchPath = new File(search);
            if (!searchPath.exists() || !searchPath.isDirectory()) {
                continue;
            }
            File target = new File(searchPath, mappedName);
            if (!target.exists()) {
                continue;
            }
            String buildId = BuildIdReader.readBuildId(target);
            // The first existing file is remembered even when its build id is missing or
            // different, with an empty string recorded for a missing id.
            if (null == first) {
                first = target;
                firstBuildId = TextUtils.isEmpty(buildId) ? "" : buildId;
            }

            if (TextUtils.isEmpty(buildId)) {
                UnetLog.debug("new_unet", "findLibrary:" + target.getAbsolutePath() + " missing buildId");
                continue;
            }

            // A case-insensitive match returns at once and records the id on the library info.
            if (!buildId.equalsIgnoreCase(nativeLibrary.getBuildId())) {
                UnetLog.debug("new_unet", "findLibrary:" + target.getAbsolutePath() + " buildId:" + buildId + " not equal " + nativeLibrary.getBuildId());
                continue;
            }
            UnetLog.debug("new_unet", "findLibrary:" + target.getAbsolutePath() + " buildId:" + buildId);
            nativeLibrary.setActualBuildId(buildId);
            return target.getAbsolutePath();
        }
        // Reached only when no file matched. It throws when no file existed at all; otherwise the
        // first file is used and its possibly empty id is recorded, so toString shows the
        // mismatch.
        if (null == first) {
            String msg = "loadNativeLibrary " + mappedName + " not found";
            throw new RuntimeException(msg);
        } else {
            UnetLog.debug("new_unet", "findLibrary use first found library:" + first.getAbsolutePath() + " buildId:" + firstBuildId);
        }
        nativeLibrary.setActualBuildId(firstBuildId);
        return first.getAbsolutePath();
    }

    /**
     * Any throwable from the lookup or System.load, including the not-found exception, triggers
     * the fallback. A RuntimeException wrapping the second error is thrown only when
     * System.loadLibrary also fails.
     */
    public void loadLibrary(UnetLibraryInfo library) {
        try {
            String absPath = findLibrary(library);
            UnetLog.debug("new_unet", "loadNativeLibrary System.load " + absPath);
            System.load(absPath);
            UnetLog.debug("new_unet", "loadNativeLibrary System.load " + absPath + " success");
            return;
        } catch (Throwable e) {
            UnetLog.error("new_unet", "loadNativeLibrary System.load " + library.getName() + " failed: " + e);
        }
        try {
            String name = library.getName();
            UnetLog.debug("new_unet", "loadNativeLibrary System.loadLibrary " + name);
            System.loadLibrary(name);
            UnetLog.debug("new_unet", "loadNativeLibrary System.loadLibrary " + name + " success");
        } catch (Throwable e2) {
            String msg = "loadNativeLibrary System.loadLibrary " + library.getName() + " failed";
            UnetLog.debug("new_unet", msg);
            throw new RuntimeException(msg, e2);
        }
    }
}
