/*
 * Collects a JS call's answer, then resolves its promise when sendSuccess runs; put and singleData
 * may come in any order before that. Once singleData has been called, the map is not sent,
 * whatever it holds.
 */
package dradelor.sdk.support;

import dradelor.sdk.support.args.EsMap;

/**
 * Builds a promise's answer: either one value (singleData) or a map of keys (put), then resolves
 * the promise with it.
 */
public class PromiseHolder {

    private final EsPromise promise;
    private final EsMap data = new EsMap();
    private Object singleData;
    private boolean single;

    private PromiseHolder(EsPromise promise) {
        this.promise = promise;
    }

    /**
     * With no promise, sendSuccess does nothing, but getData still gives the built map.
     */
    public static PromiseHolder create() {
        return new PromiseHolder(null);
    }

    public static PromiseHolder create(EsPromise promise) {
        return new PromiseHolder(promise);
    }

    public PromiseHolder put(String key, Object value) {
        data.pushObject(key, value);
        return this;
    }

    public PromiseHolder singleData(Object value) {
        this.singleData = value;
        this.single = true;
        return this;
    }

    public EsMap getData() {
        return data;
    }

    public void sendSuccess() {
        if (promise != null) {
            promise.resolve(single ? singleData : data);
        }
    }
}
