/*
 * Counts created, started and resumed activities and takes the state from the first count above
 * zero, checked in the order resumed, started, created, and tells listeners only of changes;
 * Chromium's tracker instead keeps each activity's own state and derives the application state
 * from those.
 */
package unet.org.chromium.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Chromium base library's application state tracker bundled with the native
 * engine (outside code, not rebuilt). It follows the activities through the Application's
 * lifecycle callbacks and tells listeners when the application state changes: 1 an activity is
 * running, 2 paused, 3 stopped, 4 none left; 0 before initialize.
 */
public class ApplicationStatus {

    public interface ApplicationStateListener {
        void a(int newState);
    }

    private static final List<ApplicationStateListener> listeners = new CopyOnWriteArrayList<>();
    private static int created;
    private static int started;
    private static int resumed;
    private static volatile int state;
    private static boolean initialized;

    public static synchronized void initialize(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        state = 4;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                update(1, 0, 0);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                update(0, 1, 0);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                update(0, 0, 1);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                update(0, 0, -1);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                update(0, -1, 0);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                update(-1, 0, 0);
            }
        });
    }

    private static void update(int createdDelta, int startedDelta, int resumedDelta) {
        int newState;
        synchronized (ApplicationStatus.class) {
            created += createdDelta;
            started += startedDelta;
            resumed += resumedDelta;
            newState = resumed > 0 ? 1 : started > 0 ? 2 : created > 0 ? 3 : 4;
            if (newState == state) {
                return;
            }
            state = newState;
        }
        for (ApplicationStateListener listener : listeners) {
            listener.a(newState);
        }
    }

    public static void registerApplicationStateListener(ApplicationStateListener listener) {
        listeners.add(listener);
    }

    public static int getStateForApplication() {
        return state;
    }
}
