/*
 * Lets the Hippy engine load its native libraries through the SDK's so manager under a fixed tag,
 * returning null instead of a path.
 */
package dradelor.sdk.core.internal;

import com.talterio.toolkit.utils.log.L;
import com.tencent.mtt.hippy.adapter.soloader.HippySoLoaderAdapter;

import dradelor.sdk.support.core.EsProxy;

public class EsSoLoaderAdapter implements HippySoLoaderAdapter {

    @Override
    public String loadSoPath(String soName) {
        L.logIF("load hp so: " + soName);
        EsProxy.get().getSoManager().loadLibrary("dradelor.so.hp.v1", soName);
        return null;
    }
}
