/*
 * Process-wide holder of a worker pool and a main-thread Handler for the diagnostic code.
 * Background work goes through execute, while timed callbacks are posted and cancelled on the main
 * looper. Every caller shares one instance, which is created lazily on the first getInstance call.
 */
package com.uc.base.net.unet.diag;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Diagnostics {

    private Handler mainHandler;
    private ThreadPoolExecutor executor;

    private Diagnostics() {
        mainHandler = new Handler(Looper.getMainLooper());
        // Core and maximum size are both 15 and the queue is unbounded, so at most 15 tasks run at
        // once and the rest wait in the queue.
        executor = new ThreadPoolExecutor(15, 15, 30,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new DiagThreadFactory());
        // Lets even core threads end after 30 idle seconds, so an unused pool keeps no threads
        // alive.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * The instance is built when InstanceHolder is first loaded, which the class loader makes
     * thread-safe without locking here.
     */
    public final static Diagnostics getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    /**
     * The runnable runs on the main thread after the delay in milliseconds, not on the worker
     * pool.
     */
    public void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Removes only those pending posts of this exact runnable that have not started; one already
     * running is not stopped.
     */
    public void cancel(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * Names worker threads "Diagnositc-<factory number>-<thread number>", both counting from 1.
     */
    static class DiagThreadFactory implements ThreadFactory {
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        DiagThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // POOL_NUMBER is static, so a second factory would get prefix number 2.
            namePrefix = "Diagnositc-" +
                    POOL_NUMBER.getAndIncrement() +
                    "-";
        }

        public Thread newThread(Runnable r) {
            String threadName = namePrefix + threadNumber.getAndIncrement();
            // A stack size of 0 leaves the stack size to the platform default.
            return new Thread(group, r, threadName, 0);
        }
    }

    /**
     * Holder idiom: the nested class is not loaded until getInstance touches it.
     */
    private static final class InstanceHolder {
        public final static Diagnostics INSTANCE = new Diagnostics();
    }
}
