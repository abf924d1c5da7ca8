/*
 * One shared cached thread pool whose threads are daemon threads named ApolloPool-1, ApolloPool-2
 * and so on. Being daemons, they never keep the process's JVM from exiting.
 */
package com.MelvaLor.Apollo.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
    private static final AtomicInteger sCount = new AtomicInteger();
    private static final ExecutorService sCached = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ApolloPool-" + sCount.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    public static ExecutorService getCachedThreadExecutorService() {
        return sCached;
    }
}
