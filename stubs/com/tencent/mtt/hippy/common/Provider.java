// Stand-in for the Hippy JS engine: a factory for one native module instance.
package com.tencent.mtt.hippy.common;

public interface Provider<T> {
    T get();
}
