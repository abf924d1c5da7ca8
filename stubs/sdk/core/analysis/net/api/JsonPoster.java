package sdk.core.analysis.net.api;

/**
 * Stand-in for the analytics SDK's contract for posting a JSON body (an outside SDK that is not
 * here): the app hands the SDK an implementation.
 */
public interface JsonPoster {

    void post4(String body, String url, ResponseCallback callback);
}
