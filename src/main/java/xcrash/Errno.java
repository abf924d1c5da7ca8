package xcrash;

/**
 * Return codes of xcrash initialization: zero means success, failures are negative.
 */
public final class Errno {

    /**
     * Successful initialization.
     */
    public static final int OK = 0;

    /**
     * The context is null.
     */
    public static final int CONTEXT_IS_NULL = -1;

    /**
     * Failed to load the native libraries.
     */
    public static final int LOAD_LIBRARY_FAILED = -2;

    /**
     * Failed to init the native library of xcrash.
     */
    public static final int INIT_LIBRARY_FAILED = -3;

    private Errno() {
    }
}
