/*
 * Contract for objects that can give a text description of themselves.
 */
package dradelor.sdk.support.video.cache.socket.request;

public interface Describable {
    String getDescription();
}
