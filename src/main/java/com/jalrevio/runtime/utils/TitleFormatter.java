/*
 * Builds a window title from the build type reported by BoostMultiDexSwitch and the last three
 * characters of appId; cast builds also include the friendly name from EsContext, and other builds
 * get an empty string.
 */
package com.jalrevio.runtime.utils;

import android.content.Context;
import android.text.TextUtils;

import dradelor.sdk.core.internal.EsContext;

/**
 * 用于版本构建格式化窗口标题
 */
public class TitleFormatter {

    /**
     * 根据版本产品和渠道生成窗口标题
     *
     * @param context 调用 API 对应的上下文
     * @param appId   调用该 API 的应用 id
     *
     * @return 窗口标题，无对应渠道时为空字符串
     */
    public static String buildTitle(Context context, String appId) {
        final String appIdTail;
        if (BoostMultiDexSwitch.isCastBuild()) {
            if (!TextUtils.isEmpty(appId)) {
                // For appId "demo.app123" the tail is "123". An appId of one or two characters
                // makes substring throw StringIndexOutOfBoundsException, while null or empty uses
                // "000".
                appIdTail = appId.substring(appId.length() - 3);
            } else {
                appIdTail = "000";
            }
            return "示例投送(" + EsContext.get().getDeiceFriendlyName() + ") " + appIdTail;
        } else if (BoostMultiDexSwitch.isCloudDiskBuild()) {
            if (!TextUtils.isEmpty(appId)) {
                appIdTail = appId.substring(appId.length() - 3);
            } else {
                appIdTail = "000";
            }
            return "示例云存储电视端 " + appIdTail;
        }
        return "";
    }
}
