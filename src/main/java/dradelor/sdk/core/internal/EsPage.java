package dradelor.sdk.core.internal;

import dradelor.sdk.core.EsData;

import java.io.File;

/**
 * The page as EsPageProxy names its calls: the same page as EsPageHost, under the other names.
 */
public interface EsPage extends EsPageHost {

    default void finish() {
        finishPage();
    }

    default void putData(String key, Object value) {
        setParam(key, value);
    }

    default EsData getEsData() {
        return getData();
    }

    default File getPageDir() {
        return getDataDir();
    }
}
