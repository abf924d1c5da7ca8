// Stand-in for the Huawei Cast+ kit's ProjectionDevice (vendor SDK): the source phone that casts
// to this sink, named by id and display name.
package com.huawei.castpluskit;

import android.text.TextUtils;

public class ProjectionDevice {

    private final String deviceId;
    private final String deviceName;

    public ProjectionDevice(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isValidDevice() {
        return !TextUtils.isEmpty(deviceId);
    }
}
