/*
 * Immutable record of a found device that crosses processes as two strings and an int. The Creator
 * and writeToParcel must keep the same order: id, name, type.
 */
package com.huawei.connection.nearby;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device the near-field discovery found: its id, name and type.
 */
public class DeviceInfo implements Parcelable {
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads happen in the order
            // writeToParcel wrote them.
            return new DeviceInfo(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    private final String deviceId;
    private final String deviceName;
    private final int deviceType;

    public DeviceInfo(String deviceId, String deviceName, int deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeInt(deviceType);
    }

    @Override
    public String toString() {
        // For logs; for example, a device named TV with id ab and type 3 prints as TV(ab, type 3).
        return deviceName + "(" + deviceId + ", type " + deviceType + ")";
    }
}
