/*
 * Holds a resource descriptor string on top of the case-insensitive header store; it starts as "*"
 * and every set rejects null with IllegalArgumentException.
 */
package http;

public class DefaultDescriptor extends HeaderStore implements MutableDescriptor {
    private String descriptor = "*";

    @Override
    public String getDescriptor() {
        return descriptor;
    }

    @Override
    public void setDescriptor(String value) {
        if (value == null) {
            throw new IllegalArgumentException("http resource descriptor must not be null");
        }

        descriptor = value;
    }
}
