/*
 * Finds the activity in front of the app. Lifecycle callbacks on the Application keep a list of
 * weak references with the newest first: creation and resume move an activity to the head, and
 * destruction removes it. getTopActivity walks that list from the head and drops dead entries as
 * it goes. When the list yields no activity, it reads the framework's ActivityThread records by
 * reflection instead. Every access to the list holds the list's own monitor, so the callbacks and
 * the callers may run on different threads.
 */
package com.talterio.toolkit.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class ActivityUtils {

    /**
     * Live activities, the one resumed last at the head.
     */
    private static final LinkedList<WeakReference<Activity>> ACTIVITIES = new LinkedList<>();
    /**
     * This is the Application whose callbacks are registered. It is compared by identity, so
     * calling track again with the same app does not register a second set of callbacks.
     */
    private static Application sTrackedApp;

    /**
     * The activity in front: the one resumed last that is still alive, or, when none has been
     * seen since tracking began, the resumed one the framework holds.
     */
    public static Activity getTopActivity() {
        // Finding the Application starts the tracking, in case nothing has asked for it yet.
        Utils.getApp();
        synchronized (ACTIVITIES) {
            Iterator<WeakReference<Activity>> it = ACTIVITIES.iterator();
            while (it.hasNext()) {
                Activity activity = it.next().get();
                // Collected or destroyed entries are pruned here. A finishing activity is skipped
                // but stays in the list until its onActivityDestroyed removes it.
                if (activity == null || activity.isDestroyed()) {
                    it.remove();
                } else if (!activity.isFinishing()) {
                    return activity;
                }
            }
        }
        return findInActivityThread();
    }

    /**
     * Starts following the activities of the given Application. Utils calls this when it first
     * finds the Application, which is before any activity is made in a normal start.
     */
    static void track(Application app) {
        synchronized (ACTIVITIES) {
            if (sTrackedApp == app) {
                return;
            }
            sTrackedApp = app;
            ACTIVITIES.clear();
        }
        // Registration runs outside the lock. The callbacks take the lock themselves through
        // moveToTop and remove.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                moveToTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                moveToTop(activity);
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
                remove(activity);
            }
        });
    }

    private static void moveToTop(Activity activity) {
        synchronized (ACTIVITIES) {
            // The activity is removed first so that it appears in the list only once. For example,
            // with the list [B, A], resuming A gives [A, B].
            removeLocked(activity);
            ACTIVITIES.addFirst(new WeakReference<>(activity));
        }
    }

    private static void remove(Activity activity) {
        synchronized (ACTIVITIES) {
            removeLocked(activity);
        }
    }

    private static void removeLocked(Activity activity) {
        Iterator<WeakReference<Activity>> it = ACTIVITIES.iterator();
        while (it.hasNext()) {
            Activity item = it.next().get();
            // References that were already collected are also removed here, so entries for
            // activities that died without a destroy callback do not pile up.
            if (item == null || item == activity) {
                it.remove();
            }
        }
    }

    /**
     * Reads ActivityThread.mActivities: the record that is not paused, else any live one.
     */
    private static Activity findInActivityThread() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Method current = threadClass.getMethod("currentActivityThread");
            Object thread = current.invoke(null);
            if (thread == null) {
                return null;
            }
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object records = activitiesField.get(thread);
            // When the field holds anything other than a Map, this gives up and returns null.
            if (!(records instanceof Map)) {
                return null;
            }
            Activity fallback = null;
            for (Object record : ((Map<?, ?>) records).values()) {
                Class<?> recordClass = record.getClass();
                Field activityField = recordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    continue;
                }
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // The first live record that is not paused is returned. Otherwise the last live
                // paused one seen in the map's order is kept as the result.
                if (!pausedField.getBoolean(record)) {
                    return activity;
                }
                fallback = activity;
            }
            return fallback;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
