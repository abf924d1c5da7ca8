/*
 * Wraps one EsPage and forwards finishing, UI events and page-data writes to it, along with
 * lookups of its directory, Hippy engine context and EsData.
 */
package dradelor.sdk.core.internal;

import com.tencent.mtt.hippy.HippyEngineContext;

import dradelor.sdk.core.EsData;

import java.io.File;
import java.util.Objects;

public class EsPageProxy {
    /**
     * Set once by the constructor; if it is null, every forwarding method throws
     * NullPointerException.
     */
    private EsPage host;

    public EsPageProxy(EsPage host) {
        this.host = host;
    }

    public void finishPage() {
        host.finish();
    }

    public void sendUiEvent(int eventMessage, String key, Object value) {
        host.sendUIEvent(eventMessage, key, value);
    }

    public void putPageData(String key, Object value) {
        host.putData(key, value);
    }

    /**
     * True only when the host has EsData whose page id equals the argument; Objects.equals also
     * makes a null id match a null argument.
     */
    public boolean isPageId(String pageId) {
        EsData esData = host.getEsData();
        return esData != null && Objects.equals(esData.getPageId(), pageId);
    }

    public File getPageDir() {
        return host.getPageDir();
    }

    public HippyEngineContext getEngineContext() {
        return host.getEngineContext();
    }

    public EsData getPageData() {
        return host.getEsData();
    }

    public void reset() {
    }

    public EsPage getHost() {
        return host;
    }

    /**
     * A null EsData gives false instead of failing; otherwise the EsData's own validity check
     * decides.
     */
    public boolean hasPageData() {
        EsData esData = host.getEsData();
        return esData != null && esData.isValid();
    }
}
