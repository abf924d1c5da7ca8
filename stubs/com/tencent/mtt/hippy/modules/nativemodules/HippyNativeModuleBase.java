// Stand-in for the Hippy JS engine: base class of a native module the engine calls from JS.
package com.tencent.mtt.hippy.modules.nativemodules;

import com.tencent.mtt.hippy.HippyEngineContext;

public class HippyNativeModuleBase {

    protected final HippyEngineContext mContext;

    public HippyNativeModuleBase(HippyEngineContext context) {
        this.mContext = context;
    }

    public void initialize() {
    }

    public void destroy() {
    }
}
