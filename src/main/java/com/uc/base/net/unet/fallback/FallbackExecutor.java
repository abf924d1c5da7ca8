/*
 * Runs background tasks on one lazily created, process-wide cached thread pool, which reuses idle
 * threads and starts new ones when none are free. Its threads are named
 * "UnetFallback-<pool>-<thread>", are non-daemon and have normal priority, whatever the calling
 * thread's settings.
 */
package com.uc.base.net.unet.fallback;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FallbackExecutor {
    private Executor executor = Executors.newCachedThreadPool(new FallbackThreadFactory());

    public static FallbackExecutor getInstance() {
        return ExecutorHolder.instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the shared instance is
     * built once, safely, and only when needed.
     */
    private static class ExecutorHolder {
        static FallbackExecutor instance = new FallbackExecutor();
    }

    static class FallbackThreadFactory implements ThreadFactory {
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        FallbackThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            this.group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // The static counter gives each factory a distinct number: the first factory's threads
            // are "UnetFallback-1-1", "UnetFallback-1-2" and so on.
            this.namePrefix = "UnetFallback-" +
                    POOL_NUMBER.getAndIncrement() +
                    "-";
        }

        @Override
        public Thread newThread(Runnable r) {
            String name = namePrefix + threadNumber.getAndIncrement();
            // A stack size of zero lets the JVM choose its default.
            Thread t = new Thread(group, r,
                    name,
                    0L);
            // New threads inherit daemon status and priority from their creator, so both are reset
            // here.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
