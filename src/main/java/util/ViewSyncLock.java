package util;

/**
 * Hand-over between the cast session thread that opens the mirroring screen and that screen.
 * The session thread holds the lock, starts AirPlayActivity and calls arm(), which waits (giving
 * up the lock) until the activity's onResume calls release(). The same object is then the monitor
 * the session thread waits on for the view to be ready, which sets state to 1 and notifies.
 */
public class ViewSyncLock {

    private static final ViewSyncLock INSTANCE = new ViewSyncLock();

    /** 0 while the player view is not ready, 1 once it is. */
    public volatile int state;

    private boolean released;

    public static ViewSyncLock getInstance() {
        return INSTANCE;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    /** Starts a new hand-over: the view is not ready and the screen has not been released yet. */
    public synchronized void reset() {
        state = 0;
        released = false;
    }

    /** Blocks until release() has been called since the last reset(). */
    public synchronized void arm() {
        while (!released) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void release() {
        released = true;
        notifyAll();
    }
}
