package com.talterio.toolkit.utils.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background pool. It grows as needed, since some of its jobs run for a long time (the
 * tracking loop), and threads idle for a minute end.
 */
public class Executors {

    private static final Executor EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60, TimeUnit.SECONDS, new SynchronousQueue<>(), new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "toolkit-bg-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static Executor get() {
        return EXECUTOR;
    }
}
