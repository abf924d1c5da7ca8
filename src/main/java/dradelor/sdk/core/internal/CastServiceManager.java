/*
 * Keeps one process-wide set of cast event callbacks, filled through register.
 */
package dradelor.sdk.core.internal;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import castevent.EventCallback;

/**
 * Keeps the receivers of cast service events of this process.
 */
public class CastServiceManager {

    private static final CastServiceManager INSTANCE = new CastServiceManager();

    /**
     * Copy-on-write: each add copies the array, and any iteration sees a snapshot and never throws
     * ConcurrentModificationException.
     */
    private final Set<EventCallback> callbacks = new CopyOnWriteArraySet<>();

    public static CastServiceManager getInstance() {
        return INSTANCE;
    }

    public void register(EventCallback callback) {
        // Adding a callback that is already present changes nothing.
        callbacks.add(callback);
    }
}
