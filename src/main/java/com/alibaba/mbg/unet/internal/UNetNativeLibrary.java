/*
 * Holds constants that describe the native library: its name, its version string, and the
 * supported ABIs plus build identifiers, with three entries in each array.
 */
package com.alibaba.mbg.unet.internal;

import unet.org.chromium.base.annotations.UsedByReflection;

@UsedByReflection
public class UNetNativeLibrary {
    @UsedByReflection
    public static final String NAME = "unet";

    @UsedByReflection
    public static final String VERSION = "7.3.9.0-c3088032";

    @UsedByReflection
    public static final String[] ABIS = new String[]{"arm64-v8a", "x86_64", "armeabi-v7a"};

    @UsedByReflection
    public static final String[] BUILD_IDS = new String[]{"7636d3bf65edccf3033af942e47ba9788db94559", "458bae47a55d88db74418d377538e21321e73dc4", "247ca5342bea68ccd5577a139e08fad8e1c0ac98"};
}
