/*
 * Builds a device display name from the build mode: cast mode gives a fixed label with the
 * device's friendly name, cloud-disk mode gives another fixed label, and each ends with the last
 * three characters of the device id; any other mode returns an empty string.
 */
package com.jalrevio.runtime.utils;

import android.content.Context;
import android.text.TextUtils;

import dradelor.sdk.core.internal.EsContext;

public class DisplayNameUtils {

    public static String buildDisplayName(Context context, String deviceId) {

        if (BuildModeUtils.isCastMode()) {
            //小柚投屏
            String lastThreeDigits = "000";
            if (!TextUtils.isEmpty(deviceId)) { // 确保字符串不为空
                lastThreeDigits = deviceId.substring(deviceId.length() - 3);
            }
            return "小柚投屏(" + EsContext.get().getDeiceFriendlyName() + ") " + lastThreeDigits;
        }else if (BuildModeUtils.isCloudDiskMode()) {
            //UC网盘TV版
            String lastThreeDigits = "000";
            if (!TextUtils.isEmpty(deviceId)) { // 确保字符串不为空
                lastThreeDigits = deviceId.substring(deviceId.length() - 3);
            }
            return "UC网盘TV版 " + lastThreeDigits;
        }
        return "";
    }
}
