// Stand-in for the Hippy JS engine: the context of one engine instance, handed to native modules.
package com.tencent.mtt.hippy;

public interface HippyEngineContext {
}
