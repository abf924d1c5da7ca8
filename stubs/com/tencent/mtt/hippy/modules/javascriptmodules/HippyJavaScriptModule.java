// Stand-in for the Hippy JS engine: marker for a module that lives on the JS side.
package com.tencent.mtt.hippy.modules.javascriptmodules;

public interface HippyJavaScriptModule {
}
