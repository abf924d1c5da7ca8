/*
 * Turns any Throwable into a UnetError, trying the IOException-specific conversion first and
 * otherwise falling back to code -2 with the message or class name.
 */
package com.uc.base.net.unet.fallback;

import unetcore.UnetError;

import java.io.IOException;

public class ThrowableConverter {
    public static UnetError convert(Throwable t) {
        if (null == t) {
            return new UnetError(-2, "unknown", null);
        }
        UnetError error = null;
        if (t instanceof IOException) {
            error = UnetError.fromIOException((IOException) t);
        }
        // This covers non-IOExceptions and IOExceptions for which fromIOException returned null.
        if (null == error) {
            String msg = t.getMessage();
            if (null == msg) {
                msg = "unknown :" + t.getClass().getName();
            }
            error = new UnetError(-2, msg, t);
        }
        return error;
    }
}
