// Stand-in for Huawei's HiSight device registry: the source phones the sink engine knows, by id.
// The engine stand-in (HiSightEventListener) connects no phone and adds none, so lookups find
// nothing.
package com.huawei.hisight.device;

import com.huawei.castpluskit.ProjectionDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceRegistry {

    private final Map<String, ProjectionDevice> devices = new ConcurrentHashMap<>();

    public ProjectionDevice findDevice(String deviceId) {
        return deviceId == null ? null : devices.get(deviceId);
    }

    public void release() {
        devices.clear();
    }
}
