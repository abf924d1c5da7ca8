package com.talterio.toolkit.bolts.interceptor;

import bolts.TaskCompletionSource;

/**
 * Intercepts an object; the given continuation lets it proceed or interrupts it.
 */
public interface Interceptor2<T> {
    /**
     * The implementation must call proceed or interrupt on the continuation exactly once; that call
     * completes the task that the caller waits on.
     */
    void intercept(T obj, Continuation2 continuation);

    /**
     * An implementation of an interceptor continuation.
     */
    public class Continuation2 {
        private final TaskCompletionSource<Boolean> task;

        public Continuation2(TaskCompletionSource<Boolean> task) {
            this.task = task;
        }

        public void interrupt() {
            this.task.setResult(false);
        }

        public void proceed() {
            this.task.setResult(true);
        }
    }
}
