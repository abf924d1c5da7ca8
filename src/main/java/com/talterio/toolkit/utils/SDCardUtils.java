package com.talterio.toolkit.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtils {

    /**
     * Size in bytes of the primary external storage, or 0 when it is not mounted.
     */
    public static long getExternalTotalSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
    }
}
