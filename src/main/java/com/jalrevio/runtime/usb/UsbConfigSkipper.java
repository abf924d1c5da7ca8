/*
 * Only logs a fixed message; the passed context is not used and nothing is configured.
 */
package com.jalrevio.runtime.usb;

import android.content.Context;

import com.talterio.toolkit.utils.log.L;

public final class UsbConfigSkipper {

    /**
     * 跳过 USB 配置，仅输出日志
     */
    public static void skipConfig(Context context) {
        L.logIF("skip config");
    }
}
