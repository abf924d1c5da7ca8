package com.jalrevio.runtime.utils;

/**
 * Which product this build is. This build is the cast app ("小柚投屏"), not the cloud-disk TV app.
 */
public class BuildModeUtils {

    private static final boolean CAST_MODE = true;

    public static boolean isCastMode() {
        return CAST_MODE;
    }

    public static boolean isCloudDiskMode() {
        return !CAST_MODE;
    }
}
