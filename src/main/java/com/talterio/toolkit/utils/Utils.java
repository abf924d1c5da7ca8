package com.talterio.toolkit.utils;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * Gives the process's Application without any init call: it is read from the framework's
 * ActivityThread, which holds it from before Application.onCreate on.
 */
public class Utils {

    private static volatile Application sApp;
    private static Method sCurrentApplication;
    private static Method sCurrentActivityThread;
    private static Method sGetApplication;

    /**
     * Callback with one value, as taken by the toolkit's asynchronous helpers.
     */
    public interface Consumer<T> {
        void accept(T t);
    }

    /**
     * The Application of this process. Before the framework has made it (inside
     * attachBaseContext) there is none, and this throws IllegalStateException.
     */
    public static Application getApp() {
        Application app = findApplication();
        if (app == null) {
            app = sApp;
        } else if (app != sApp) {
            synchronized (Utils.class) {
                if (app != sApp) {
                    sApp = app;
                    ActivityUtils.track(app);
                }
            }
        }
        if (app == null) {
            throw new IllegalStateException("The Application of this process is not created yet");
        }
        return app;
    }

    private static Application findApplication() {
        try {
            if (sCurrentApplication == null) {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                sCurrentApplication = activityThread.getMethod("currentApplication");
                sCurrentActivityThread = activityThread.getMethod("currentActivityThread");
                sGetApplication = activityThread.getMethod("getApplication");
            }
            Application app = (Application) sCurrentApplication.invoke(null);
            if (app != null) {
                // not made yet while its base context is not attached
                return app.getBaseContext() == null ? null : app;
            }
            Object thread = sCurrentActivityThread.invoke(null);
            if (thread != null) {
                return (Application) sGetApplication.invoke(thread);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
