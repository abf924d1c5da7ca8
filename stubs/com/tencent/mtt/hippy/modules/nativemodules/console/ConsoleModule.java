// Stand-in for the Hippy JS engine: the "ConsoleModule" native module behind JS console calls. It
// hands each line to the engine's log adapter.
package com.tencent.mtt.hippy.modules.nativemodules.console;

import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = "ConsoleModule")
public class ConsoleModule extends HippyNativeModuleBase {

    public ConsoleModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "log")
    public void log(String message) {
        HippyEngine.get().getLogAdapter().log("HippyConsole", message);
    }
}
