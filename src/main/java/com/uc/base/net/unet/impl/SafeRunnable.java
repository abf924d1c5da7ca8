/*
 * Runnable base that runs execute() and catches any Throwable from it, printing it and handing it
 * to the error callback instead of letting it reach the running thread.
 */
package com.uc.base.net.unet.impl;

public abstract class SafeRunnable implements Runnable {
    private ErrorCallback errorCallback;

    public SafeRunnable(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable e) {
            e.printStackTrace();
            errorCallback.onError(e);
            errorCallback = null;
        }
    }

    public abstract void execute();

    public static interface ErrorCallback {
        void onError(Throwable throwable);
    }
}
