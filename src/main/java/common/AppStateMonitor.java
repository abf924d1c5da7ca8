package common;

import android.app.Application;

import com.jalrevio.runtime.utils.ForegroundTracker;
import com.tencent.mmkv.MMKV;

/**
 * Watches whether the app is in the foreground or the background in this process. The work is
 * done by ForegroundTracker, which shares each process's count of started activities with the
 * other processes.
 */
public class AppStateMonitor {

    private static final AppStateMonitor INSTANCE = new AppStateMonitor();

    private AppStateMonitor() {
    }

    public static AppStateMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // The tracker keeps its counts in RuntimeStore (MMKV) at once, and this runs before
        // StartupInitializer, so MMKV is set up here as well.
        MMKV.initialize(application);
        ForegroundTracker.getInstance().init(application);
    }
}
