/*
 * Mutable box for a long that starts at zero, with a chaining setter.
 */
package app.util;

public final class LongValueHolder {

    private long value;

    public long getValue() {
        return value;
    }

    public LongValueHolder setValue(long value) {
        this.value = value;
        return this;
    }

}
