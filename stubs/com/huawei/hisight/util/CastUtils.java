// Stand-in for Huawei's HiSight cast helpers. The sink keeps no cast resources shared across its
// sessions (each session frees its own), so release has nothing to free.
package com.huawei.hisight.util;

public final class CastUtils {

    private CastUtils() {
    }

    public static void release() {
    }
}
