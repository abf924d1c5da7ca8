package dradelor.sdk.support;

/**
 * A module that tells JS its version and build (getEsInfo is called from JS like any method).
 */
public interface IEsInfo {

    void getEsInfo(EsPromise promise);
}
