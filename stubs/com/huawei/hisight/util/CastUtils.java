// Stand-in for Huawei's HiSight cast helpers. The engine stand-in holds no shared cast resources,
// so release has nothing to free.
package com.huawei.hisight.util;

public final class CastUtils {

    private CastUtils() {
    }

    public static void release() {
    }
}
