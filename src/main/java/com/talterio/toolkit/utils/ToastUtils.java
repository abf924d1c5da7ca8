package com.talterio.toolkit.utils;

import android.widget.Toast;

public class ToastUtils {

    private static Toast sToast;

    /**
     * Shows a short toast on the main thread, replacing the one shown before.
     */
    public static void showShort(final CharSequence text) {
        ThreadUtils.runOnUiThread(() -> {
            if (sToast != null) {
                sToast.cancel();
            }
            sToast = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT);
            sToast.show();
        });
    }
}
