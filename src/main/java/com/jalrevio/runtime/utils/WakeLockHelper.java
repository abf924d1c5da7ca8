/*
 * Keeps the screen on by acquiring one process-wide wake lock, which is created on the first call
 * and reused after that.
 */
package com.jalrevio.runtime.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {
    private static PowerManager.WakeLock wakeLock;

    public static void acquireWakeLock(Context context, String tag) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The tag and context are used only on this first call.
            wakeLock = powerManager
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            tag);
            // Not reference counted, so repeated acquire calls don't stack and a single release
            // would free the lock.
            wakeLock.setReferenceCounted(false);
        }

        if (!wakeLock.isHeld()) {
            // No timeout is given, so the lock stays held until it is released.
            wakeLock.acquire();
        }
    }
}
