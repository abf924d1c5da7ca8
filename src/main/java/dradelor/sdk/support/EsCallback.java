package dradelor.sdk.support;

/**
 * The answer to an asynchronous request: a result or an error, once.
 */
public interface EsCallback<T, E> {

    void onSuccess(T result);

    void onFailed(E error);
}
