/*
 * Gives a main-thread handler, a lazily built IO pool, and Task, which runs its work on that pool
 * and reports back on the main thread. executeByIo hands Task.execute to the pool. execute then
 * posts exactly one of onSuccess, onFail or onCancel through runOnUiThread. A refused submit gets
 * onCancel from executeByIo instead, so the background work never starts.
 */
package com.talterio.toolkit.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main-thread and IO-thread helpers.
 */
public class ThreadUtils {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that the double-checked creation in getIoPool publishes a fully built pool to
     * other threads.
     */
    private static volatile ExecutorService sIoPool;

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }

    /**
     * Runs the action at once when called on the main thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the action runs synchronously, before this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * Pool for blocking work (files, network). Its size is 2 * CPUs + 1; idle threads end after
     * 30 seconds.
     */
    public static ExecutorService getIoPool() {
        if (sIoPool == null) {
            synchronized (ThreadUtils.class) {
                if (sIoPool == null) {
                    int size = 2 * Runtime.getRuntime().availableProcessors() + 1;
                    // Core and maximum size are equal, and the queue has no bound set. Extra tasks
                    // wait in the queue instead of adding threads. With 4 CPUs, for example, at
                    // most 9 threads run.
                    ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size,
                            30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                            new NamedThreadFactory("io"));
                    // Needed because core equals maximum: without it, no thread would ever end
                    // after the 30 idle seconds.
                    pool.allowCoreThreadTimeOut(true);
                    sIoPool = pool;
                }
            }
        }
        return sIoPool;
    }

    /**
     * Runs task.doInBackground on the IO pool and hands its result to onSuccess, its error to
     * onFail, or an interruption or a refused start to onCancel, each on the main thread.
     */
    public static <T> void executeByIo(final Task<T> task) {
        try {
            getIoPool().execute(task::execute);
        } catch (RejectedExecutionException e) {
            runOnUiThread(task::onCancel);
        }
    }

    public abstract static class Task<T> {

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        private void execute() {
            final T result;
            // InterruptedException is caught before Throwable, so an interruption reaches onCancel
            // and not onFail.
            try {
                result = doInBackground();
            } catch (InterruptedException e) {
                runOnUiThread(this::onCancel);
                return;
            } catch (Throwable t) {
                runOnUiThread(() -> onFail(t));
                return;
            }
            // Reached only when doInBackground returned normally, so each run posts one callback.
            runOnUiThread(() -> onSuccess(result));
        }
    }

    static final class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.prefix = "toolkit-" + name + "-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter belongs to this factory, so names run "toolkit-io-1", "toolkit-io-2" and
            // so on.
            Thread thread = new Thread(r, prefix + count.incrementAndGet());
            // Daemon threads do not keep the process's JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    }
}
