/*
 * Lets native code sign, encrypt and decrypt through a single process-wide delegate set from Java.
 * Each of the three calls returns null while no delegate is set.
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.Api;

import unet.org.chromium.base.annotations.CalledByNative;

public class UNetCryptJni {

    @Api
    public interface UNetCryptDelegate {
        String sign(String msg);

        byte[] encrypt(byte[] bytes);

        byte[] decrypt(byte[] bytes);
    }

    /**
     * Static, so the last setDelegate call applies to all native callers. Setting null makes every
     * operation return null again.
     */
    private static UNetCryptDelegate sDelegate;

    @CalledByNative
    public static byte[] decrypt(byte[] bytes) {
        if (null == sDelegate) {
            return null;
        }

        return sDelegate.decrypt(bytes);
    }

    @CalledByNative
    public static byte[] encrypt(byte[] bytes) {
        if (null == sDelegate) {
            return null;
        }

        return sDelegate.encrypt(bytes);
    }

    public static void setDelegate(UNetCryptDelegate delegate) {
        sDelegate = delegate;
    }

    @CalledByNative
    public static String sign(String msg) {
        if (null == sDelegate) {
            return null;
        }

        return sDelegate.sign(msg);
    }
}
