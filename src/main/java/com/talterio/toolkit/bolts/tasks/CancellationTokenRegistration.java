package com.talterio.toolkit.bolts.tasks;

import java.io.Closeable;

/**
 * Represents an action that has been registered with a {@link CancellationTokenSource} to be
 * run when it is cancelled.
 */
public class CancellationTokenRegistration implements Closeable {
    /**
     * Guards the closed flag, so run and close cannot interleave and the action runs at most once.
     */
    private final Object lock = new Object();
    private CancellationTokenSource tokenSource;
    private Runnable action;
    private boolean closed;

    CancellationTokenRegistration(CancellationTokenSource tokenSource, Runnable action) {
        this.tokenSource = tokenSource;
        this.action = action;
    }

    /**
     * Remove the action from the {@link CancellationTokenSource}, preventing it from being run.
     */
    @Override
    public void close() {
        synchronized (lock) {
            // Closing twice is a no-op, so only the first call unregisters from the source.
            if (closed) {
                return;
            }
            closed = true;
            tokenSource.unregister(this);
            tokenSource = null;
            action = null;
        }
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("Object already closed");
        }
    }

    /**
     * Runs the action and then closes the registration, so it is removed from the source. This
     * throws IllegalStateException if the registration was already closed.
     */
    void run() {
        synchronized (lock) {
            throwIfClosed();
            action.run();
            close();
        }
    }
}
