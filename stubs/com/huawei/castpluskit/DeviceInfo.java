// Stand-in for the Huawei Cast+ kit's DeviceInfo (vendor SDK): how this sink advertises itself
// (name, device type and capability codes, service type).
package com.huawei.castpluskit;

public class DeviceInfo {

    private final String deviceName;
    private final int deviceType;
    private final int capability;
    private final String deviceId;
    private final String extra;
    private final int serviceType;

    public DeviceInfo(String deviceName, int deviceType, int capability, String deviceId, String extra,
                      int serviceType) {
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.capability = capability;
        this.deviceId = deviceId;
        this.extra = extra;
        this.serviceType = serviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
