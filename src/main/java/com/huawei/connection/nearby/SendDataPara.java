package com.huawei.connection.nearby;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data a module sends to a peer device over the near-field link: the sending module (the service
 * prefixes it with the peer's package), the peer's id, the data type and the data.
 */
public class SendDataPara implements Parcelable {
    public static final Parcelable.Creator<SendDataPara> CREATOR = new Parcelable.Creator<SendDataPara>() {
        @Override
        public SendDataPara createFromParcel(Parcel in) {
            return new SendDataPara(in.readString(), in.readString(), in.readInt(), in.createByteArray());
        }

        @Override
        public SendDataPara[] newArray(int size) {
            return new SendDataPara[size];
        }
    };

    public String moduleName;
    public String deviceId;
    public int dataType;
    public byte[] data;

    public SendDataPara(String moduleName, String deviceId, int dataType, byte[] data) {
        this.moduleName = moduleName;
        this.deviceId = deviceId;
        this.dataType = dataType;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleName);
        dest.writeString(deviceId);
        dest.writeInt(dataType);
        dest.writeByteArray(data);
    }
}
