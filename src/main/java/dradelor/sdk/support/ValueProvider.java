/*
 * Supplies a value of type T on demand through get().
 */
package dradelor.sdk.support;

public interface ValueProvider<T> {
    T get();
}
