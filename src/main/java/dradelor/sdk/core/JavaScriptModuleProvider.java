/*
 * Implements the Hippy API provider hook but supplies no JavaScript module classes.
 */
package dradelor.sdk.core;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;

import java.util.List;

public class JavaScriptModuleProvider implements HippyAPIProvider {

    /**
     * Returns null, not an empty list.
     */
    @Override
    public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        return null;
    }
}
