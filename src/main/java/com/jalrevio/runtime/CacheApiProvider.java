/*
 * Supplies the Hippy engine with one native module, CacheModule, through the HippyAPIProvider
 * interface. getNativeModules returns a map with one entry. That entry pairs CacheModule.class
 * with a Provider bound to the engine context it was given. Both the controller lookup and the
 * JavaScript module lookup return null, so no views or JS-side modules come from here.
 */
package com.jalrevio.runtime;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import dradelor.sdk.support.video.cache.control.modules.CacheModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheApiProvider implements HippyAPIProvider {

    private static HippyNativeModuleBase createCacheModule(HippyEngineContext hippyEngineContext) {
        return new CacheModule(hippyEngineContext);
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        return null;
    }

    @Override
    public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        return null;
    }

    @Override
    public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(HippyEngineContext hippyEngineContext) {
        HashMap<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> map = new HashMap<>();
        // The lambda captures hippyEngineContext, so no CacheModule is built when the map is made;
        // each call of the Provider constructs a new one.
        map.put(CacheModule.class, () -> {
            return createCacheModule(hippyEngineContext);
        });
        return map;
    }

}
