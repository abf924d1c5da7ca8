// Stand-in for the Hippy JS engine: the engine's log output (to logcat).
package com.tencent.mtt.hippy.adapter;

import android.util.Log;

public class DefaultLogAdapter {
    public void log(String source, String message) {
        Log.d(source, message);
    }
}
