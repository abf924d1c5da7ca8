package tv.huan.app_update.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the app's top Activity (the one last created or resumed and not yet destroyed), so the
 * update dialog can be shown without a caller-given Activity.
 */
public class ApActivityUtils implements Application.ActivityLifecycleCallbacks {

    public static class Holder {
        public static ApActivityUtils manager = new ApActivityUtils();
    }

    private Application application;
    private WeakReference<Activity> top;

    /**
     * Registers with the context's Application; calling it again for the same Application does
     * nothing.
     */
    public synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof Application) || appContext == application) {
            return;
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = (Application) appContext;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Null when no Activity is alive or the last one is finishing.
     */
    public Activity getTop() {
        Activity activity = top == null ? null : top.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        top = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (top != null && top.get() == activity) {
            top = null;
        }
    }
}
