package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.Api;

import unet.org.chromium.base.annotations.JNINamespace;

/**
 * Native side of library start-up (libunet.so).
 */
@Api
@JNINamespace
public class UNetLibraryLoader {

    /**
     * Prepares the loaded library; must run on the engine's init thread before the engine is
     * created.
     */
    public static native void nativeUNetInitOnInitThread();
}
