package threads;

import java.nio.ByteBuffer;

public class EmptyBuffers {
    /**
     * Create a new, empty byte buffer
     */
    public static ByteBuffer allocateEmpty() {
        // Capacity zero: a fresh buffer with nothing to read or write.
        return ByteBuffer.allocate(0);
    }
}
