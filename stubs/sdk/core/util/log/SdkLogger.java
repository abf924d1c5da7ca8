package sdk.core.util.log;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's logger (an outside SDK that is not here). Its methods are
 * static, as its callers reach them through a null SdkLogger.
 */
public class SdkLogger {

    public static void debug(String message) {
        Log.d("SdkLogger", message);
    }
}
