/*
 * Forwards page actions and data queries from a page's logic to the EsPageHost given at
 * construction. Its only state is that host, and the data checks return false when the host has no
 * data yet.
 */
package dradelor.sdk.core.internal;

import com.tencent.mtt.hippy.HippyEngineContext;

import dradelor.sdk.core.EsData;

import java.io.File;
import java.util.Objects;

public class EsPageDelegate {

    private EsPageHost host;

    public EsPageDelegate(EsPageHost host) {
        this.host = host;
    }

    public void finish() {
        this.host.finishPage();
    }

    public void clear() {

    }

    public void sendUiEvent(int type, String eventName, Object obj) {
        host.sendUIEvent(type, eventName, obj);
    }

    public void emit(String key, Object value) {
        host.setParam(key, value);
    }

    /**
     * False when the host has no data. Objects.equals treats null as a value, so a null dataId
     * matches data whose id is also null.
     */
    public boolean matchesDataId(String dataId) {
        EsData esData = host.getData();
        return esData != null && Objects.equals(esData.getDataId(), dataId);
    }

    public File getFilesDir() {
        return host.getDataDir();
    }

    public HippyEngineContext getEngineContext() {
        return host.getEngineContext();
    }

    public EsData getData() {
        return host.getData();
    }

    public EsPageHost getHost() {
        return this.host;
    }

    /**
     * Reports false both before the host has data and while that data reports it is not loaded.
     */
    public boolean isDataLoaded() {
        EsData esData = host.getData();
        return esData != null && esData.isLoaded();
    }
}
