/*
 * Holds one shared screen-bright wake lock, created on the first call and acquired with no
 * timeout.
 */
package com.jalrevio.runtime.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtils {

    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context,String tag) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    tag);
            wakeLock.setReferenceCounted(false); // 设置不参与引用计数
        }
        // The lock is not reference counted, so repeated calls hold it once; the tag passed on
        // later calls is ignored.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

}
