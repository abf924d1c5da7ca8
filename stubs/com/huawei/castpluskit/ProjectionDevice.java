// Stand-in for the Huawei Cast+ kit's ProjectionDevice (vendor SDK): the source phone that casts
// to this sink, named by id and display name, with its type (4 a phone, 7 one that also sends
// audio), the local and remote addresses of the link, its signaling port and the session key.
package com.huawei.castpluskit;

import android.text.TextUtils;

public class ProjectionDevice {

    private final String deviceId;
    private final String deviceName;
    private final int deviceType;
    private final String localIpAddress;
    private final String remoteIpAddress;
    private int socketPort;
    private final String sessionKey;

    public ProjectionDevice(String deviceId, String deviceName) {
        this(deviceId, deviceName, 4, null, null, 0, null);
    }

    public ProjectionDevice(String deviceId, String deviceName, int deviceType, String localIpAddress,
                            String remoteIpAddress, int socketPort, String sessionKey) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.localIpAddress = localIpAddress;
        this.remoteIpAddress = remoteIpAddress;
        this.socketPort = socketPort;
        this.sessionKey = sessionKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getLocalIpAddress() {
        return localIpAddress;
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public int getSocketPort() {
        return socketPort;
    }

    public void setSocketPort(int socketPort) {
        this.socketPort = socketPort;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public boolean isValidDevice() {
        return !TextUtils.isEmpty(deviceId);
    }

    @Override
    public String toString() {
        return "ProjectionDevice{" + deviceName + ", type " + deviceType + ", " + remoteIpAddress + "}";
    }
}
