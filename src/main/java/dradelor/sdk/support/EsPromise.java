package dradelor.sdk.support;

/**
 * The answer to one JS call: a module method settles it once with a value (EsMap, EsArray,
 * String, number, Boolean or null) or an error.
 */
public interface EsPromise {

    void resolve(Object value);

    void reject(Object error);
}
