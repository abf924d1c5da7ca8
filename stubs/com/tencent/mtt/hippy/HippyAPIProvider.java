// Stand-in for the Hippy JS engine ("Evvivo"): the plug-in point through which the app hands the
// engine its native modules, JavaScript modules and view controllers.
package com.tencent.mtt.hippy;

import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.util.List;
import java.util.Map;

public interface HippyAPIProvider {

    default Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(
            HippyEngineContext context) {
        return null;
    }

    default List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        return null;
    }

    default List<Class<? extends HippyViewController>> getControllers() {
        return null;
    }
}
