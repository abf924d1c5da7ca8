/*
 * Reports an outcome: onSuccess receives the response string, onFailed a result string.
 */
package tv.huan.appdist_sdk.listener;

public interface Callback {
    void onSuccess(String response);

    void onFailed(String result);
}
