package io.obdania.platform.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers broadcast receivers the same way on every API level: from Android 13 (API 33) on, a
 * receiver must say whether other apps may send to it.
 */
public class ReceiverCompat {

    /**
     * Registers the receiver, exported to other apps or not from API 33 on; older releases have no
     * such flag and export it. Returns the sticky intent that matched, if any.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter,
                                          boolean exported) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter,
                    exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }
}
