package com.talterio.toolkit.bolts.interceptor;

import bolts.TaskCompletionSource;

/**
 * Intercepts an object; the given continuation accepts or rejects it.
 */
public interface Interceptor2<T> {
    /**
     * The implementation must call accept or reject on the continuation exactly once; that call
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

        public void reject() {
            this.task.setResult(false);
        }

        public void accept() {
            this.task.setResult(true);
        }
    }
}
