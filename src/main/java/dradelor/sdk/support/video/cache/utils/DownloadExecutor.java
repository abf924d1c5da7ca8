package dradelor.sdk.support.video.cache.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the video cache's downloads: one per running download, reused when idle.
 */
public final class DownloadExecutor {

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "video-cache-" + COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private DownloadExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
