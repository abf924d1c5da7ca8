package sdk.core.analysis.net.api;

/**
 * Stand-in for the analytics SDK's answer callback of a JsonPoster post (an outside SDK that is
 * not here).
 */
public interface ResponseCallback {

    void onSuccess(String body);

    void onError(Exception e);
}
