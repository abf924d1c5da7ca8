package util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A fixed set of worker threads draining one task queue, so cast session callbacks run off the
 * native caller's thread in the order they were queued per worker. The workers stop taking tasks
 * once stopped is set and they are interrupted.
 */
public class WorkerPool {

    private static final int SIZE = 4;

    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public volatile boolean stopped;

    public Thread[] threads = new Thread[SIZE];

    public WorkerPool() {
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new Thread(this::work, "ExPlayer-worker-" + i);
            threads[i].setDaemon(true);
            threads[i].start();
        }
    }

    public void execute(Runnable task) {
        if (!stopped) {
            queue.offer(task);
        }
    }

    private void work() {
        while (!stopped) {
            Runnable task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                continue;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
