package common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalrevio.runtime.utils.ForegroundTracker;
import com.talterio.toolkit.utils.ThreadUtils;
import com.tencent.mmkv.MMKV;

import dradelor.sdk.support.websocket.DeferredMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches whether the app is in the foreground or the background in this process. The work is
 * done by ForegroundTracker, which shares each process's count of started activities with the
 * other processes. Work put off while the app is in the background (addPendingTask) runs when an
 * activity of this process starts again.
 */
public class AppStateMonitor {

    private static final AppStateMonitor INSTANCE = new AppStateMonitor();

    private final List<Task2> pendingTasks = new ArrayList<>();
    private volatile boolean initialized;

    private AppStateMonitor() {
    }

    public static AppStateMonitor getInstance() {
        return INSTANCE;
    }

    public static AppStateMonitor get() {
        return INSTANCE;
    }

    public void init(Application application) {
        // The tracker keeps its counts in RuntimeStore (MMKV) at once, and this runs before
        // StartupInitializer, so MMKV is set up here as well.
        MMKV.initialize(application);
        ForegroundTracker.getInstance().init(application);
        // The put-off work runs after the start is through, when the tracker has counted it.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                ThreadUtils.getMainHandler().post(AppStateMonitor.this::runPendingTasks);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        initialized = true;
    }

    /** Whether the app is in the foreground; null before init, while that is unknown. */
    public Boolean isForeground() {
        return initialized ? ForegroundTracker.getInstance().isAppVisible() : null;
    }

    public synchronized void addPendingTask(Task2 task) {
        pendingTasks.add(task);
    }

    /** A socket message held back is handed to its listener again, now that the app is in front. */
    private void runPendingTasks() {
        List<Task2> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        for (Task2 task : tasks) {
            if (task instanceof DeferredMessage) {
                DeferredMessage deferred = (DeferredMessage) task;
                deferred.listener.onMessage(deferred.id, deferred.message);
            }
        }
    }

    /** Work put off until the app is in the foreground again. */
    public interface Task2 {
    }
}
