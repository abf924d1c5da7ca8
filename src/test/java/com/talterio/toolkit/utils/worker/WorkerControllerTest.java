/*
 * Plain JUnit tests of WorkerController, using a Job whose body and number of failing runs each
 * test chooses. One test shows that workers with the same id run one at a time, in submission
 * order. The other shows that a failing worker is run again after its retry interval until its
 * retry limit and then dropped, while a worker that recovers stops. The controller is shut down
 * after each test.
 */
package com.talterio.toolkit.utils.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class WorkerControllerTest {

    private final WorkerController controller = new WorkerController();

    @After
    public void tearDown() {
        controller.shutdownNow();
    }

    /** Fails its first {@code failures} runs. */
    static class Job implements Worker {
        /**
         * runs counts completed bodies. retries is a plain int that the controller raises through
         * incrementRetryCount.
         */
        final String id;
        final int failures;
        final int maxRetries;
        final Runnable body;
        final AtomicInteger runs = new AtomicInteger();
        int retries;

        Job(String id, int failures, int maxRetries, Runnable body) {
            this.id = id;
            this.failures = failures;
            this.maxRetries = maxRetries;
            this.body = body;
        }

        @Override public String getId() { return id; }
        @Override public void execute() {
            body.run();
            // The count rises after the body, so run n fails while n <= failures.
            // Integer.MAX_VALUE never succeeds and 0 never fails.
            if (runs.incrementAndGet() <= failures) throw new IllegalStateException("run " + runs);
        }
        @Override public int getCurrentRetryCount() { return retries; }
        @Override public int getMaxRetryCount() { return maxRetries; }
        /**
         * A 50 ms retry interval keeps the retry test short.
         */
        @Override public long getRetryInterval() { return 50; }
        @Override public void incrementRetryCount() { retries++; }
    }

    /**
     * Waits until counter reaches value or 10 s pass, then 1.5 s more, so a run beyond the
     * expected count would show up in the assertions.
     */
    private static void waitFor(AtomicInteger counter, int value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (counter.get() < value && System.currentTimeMillis() < end) Thread.sleep(20);
        Thread.sleep(1500); // room for a wrong extra run
    }

    @Test
    public void workersOfOneIdRunOneAtATimeInOrder() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        AtomicInteger active = new AtomicInteger();
        AtomicInteger maxActive = new AtomicInteger();
        for (int i = 1; i <= 3; i++) {
            final String n = String.valueOf(i);
            controller.submit(new Job("pkg.a", 0, 0, () -> {
                // maxActive keeps the highest number of bodies running at the same time; 1 means
                // no two overlapped.
                maxActive.accumulateAndGet(active.incrementAndGet(), Math::max);
                events.add(n);
                try { Thread.sleep(50); } catch (InterruptedException ignored) { }
                active.decrementAndGet();
            }));
        }
        // Waits up to 10 s for the submitted work to finish before the checks.
        controller.awaitTermination(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("1", "2", "3"), events);
        assertEquals(1, maxActive.get());
        assertFalse(controller.hasActiveTasks());
    }

    @Test
    public void aFailingWorkerIsRetriedUpToItsLimitThenDropped() throws Exception {
        // always fails every run; with a limit of 2 it runs 1 + 2 = 3 times. once fails only its
        // first run, so its first retry succeeds, giving 2 runs.
        Job always = new Job("pkg.b", Integer.MAX_VALUE, 2, () -> { });
        Job once = new Job("pkg.c", 1, 2, () -> { });
        controller.submit(always);
        controller.submit(once);
        waitFor(always.runs, 3);
        assertEquals(3, always.runs.get());
        assertEquals(2, once.runs.get());
        // Both workers are finished or dropped by now, so the controller holds no tasks.
        assertEquals(0, controller.getTotalTaskCount());
    }
}
