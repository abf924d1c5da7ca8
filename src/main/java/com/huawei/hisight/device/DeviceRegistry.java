package com.huawei.hisight.device;

import com.huawei.castpluskit.ProjectionDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The source phones the sink has taken on, by device id: a session adds its device when it starts
 * connecting and removes it when it is disconnected, and the sink service finds the device a
 * client names by id.
 */
public class DeviceRegistry {

    private final Map<String, ProjectionDevice> devices = new ConcurrentHashMap<>();

    public void addDevice(ProjectionDevice device) {
        if (device != null && device.isValidDevice()) {
            devices.put(device.getDeviceId(), device);
        }
    }

    public void removeDevice(ProjectionDevice device) {
        if (device != null && device.isValidDevice()) {
            devices.remove(device.getDeviceId(), device);
        }
    }

    public ProjectionDevice findDevice(String deviceId) {
        return deviceId == null ? null : devices.get(deviceId);
    }

    public void release() {
        devices.clear();
    }
}
