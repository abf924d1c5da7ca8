/*
 * Holds a lazily created singleton wrapping an unbounded cached thread pool, built by the holder
 * class on the first getInstance call. Its threads are non-daemon, normal priority, and named
 * "UnetFallback-" plus a pool number and a thread number.
 */
package com.uc.base.net.unet.fallback;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private Executor executor = Executors.newCachedThreadPool(new NamedThreadFactory());

    public static TaskExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static TaskExecutor INSTANCE = new TaskExecutor();
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    static class NamedThreadFactory implements ThreadFactory {
        /**
         * The static counter gives each factory its own prefix, and threadNumber counts per
         * factory. The first factory therefore names its threads UnetFallback-1-1,
         * UnetFallback-1-2, and so on.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "UnetFallback-" +
                    poolNumber.getAndIncrement() +
                    "-";
        }

        @Override
        public Thread newThread(Runnable r) {
            String name = namePrefix + threadNumber.getAndIncrement();
            // A stack size of 0 means the platform's default stack size. Daemon status and
            // priority inherited from the creating thread are reset below.
            Thread t = new Thread(group, r, name, 0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

}
