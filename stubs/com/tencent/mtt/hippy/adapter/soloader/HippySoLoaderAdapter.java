// Stand-in for the Hippy JS engine: tells the engine where to load its native library from.
// The stand-in engine loads no native library.
package com.tencent.mtt.hippy.adapter.soloader;

public interface HippySoLoaderAdapter {
    String loadSoPath(String soName);
}
