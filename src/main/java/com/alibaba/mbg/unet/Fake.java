/*
 * Deprecated placeholder; its one method only logs a relocation notice.
 */
package com.alibaba.mbg.unet;

import android.util.Log;

@Deprecated
final class Fake {
    void ReadMe() {
        Log.d("Fake", "All code had been moved to unet-android-sdk");
    }
}
