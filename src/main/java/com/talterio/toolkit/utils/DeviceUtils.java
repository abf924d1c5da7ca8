package com.talterio.toolkit.utils;

import android.annotation.SuppressLint;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * Settings.Secure.ANDROID_ID, or "" when it is missing or the well-known broken value
     * "9774d56d682e549c" that some old devices share.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        String id = Settings.Secure.getString(Utils.getApp().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (id == null || "9774d56d682e549c".equals(id)) {
            return "";
        }
        return id;
    }
}
