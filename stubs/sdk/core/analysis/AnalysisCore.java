package sdk.core.analysis;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's event API (an outside analytics service that is not rebuilt).
 * Each event is written to logcat and sent nowhere.
 */
public class AnalysisCore {

    private static final AnalysisCore INSTANCE = new AnalysisCore();

    public static AnalysisCore getInstance() {
        return INSTANCE;
    }

    public void onEvent(String eventName, String json) {
        Log.i("AnalysisCore", "event " + eventName + " " + json);
    }
}
