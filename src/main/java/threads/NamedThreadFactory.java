/*
 * Creates threads through the default executor factory, then sets each one's daemon flag and names
 * it prefix-number, counting from 1 per factory instance.
 */
package threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate;

    private final AtomicInteger counter = new AtomicInteger(1);

    private final String prefix;

    private final boolean daemon;

    public NamedThreadFactory(String prefix, boolean daemon) {
        this.delegate = Executors.defaultThreadFactory();
        this.prefix = prefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = delegate.newThread(runnable);
        thread.setDaemon(daemon);
        // getAndIncrement keeps numbers unique across concurrent callers: with prefix "io" the
        // first threads are io-1 and io-2.
        thread.setName(prefix + "-" + counter.getAndIncrement());
        return thread;
    }
}
