// Stand-in for the Hippy JS engine: the handle through which a native method answers a JS call.
package com.tencent.mtt.hippy.modules;

public interface Promise {

    void resolve(Object value);

    void reject(Object error);
}
