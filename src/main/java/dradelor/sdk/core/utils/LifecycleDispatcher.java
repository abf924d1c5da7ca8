package dradelor.sdk.core.utils;

import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What happens to an {@link EsLifecycleObserver} on each lifecycle call of an owner. An observer
 * belongs to the owner that told it of its create last (an owner that is already running does so
 * when the observer is added). When that owner is destroyed the observer is dismissed, since what
 * it shows went away with the owner's windows; any owner that is destroyed stops being watched.
 */
public final class LifecycleDispatcher {

    private static final Map<EsLifecycleObserver, WeakReference<LifecycleOwner>> OWNERS = new WeakHashMap<>();

    private LifecycleDispatcher() {
    }

    public static void dispatchCreate(EsLifecycleObserver observer, LifecycleOwner owner) {
        synchronized (OWNERS) {
            OWNERS.put(observer, new WeakReference<>(owner));
        }
    }

    public static void dispatchStart(EsLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void dispatchResume(EsLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void dispatchPause(EsLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void dispatchStop(EsLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void dispatchDestroy(EsLifecycleObserver observer, LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(observer);
        boolean bound;
        synchronized (OWNERS) {
            WeakReference<LifecycleOwner> ref = OWNERS.get(observer);
            bound = ref != null && ref.get() == owner;
            if (bound) {
                OWNERS.remove(observer);
            }
        }
        if (bound) {
            observer.onDismiss(null);
        }
    }
}
