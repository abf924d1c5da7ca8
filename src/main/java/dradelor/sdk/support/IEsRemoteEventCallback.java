/*
 * Receives remote events as a name paired with string data.
 */
package dradelor.sdk.support;

public interface IEsRemoteEventCallback {

    void onReceiveEvent(String name, String data);
}
