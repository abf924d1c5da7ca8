/*
 * Names the service a module listens under and parcels it as one string, so a filter that crosses
 * processes is rebuilt with the same name.
 */
package com.huawei.connection.nearby;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The service a listening module is found under: "castPlus" or "dvKit".
 */
public class ServiceFilter implements Parcelable {
    public static final Parcelable.Creator<ServiceFilter> CREATOR = new Parcelable.Creator<ServiceFilter>() {
        @Override
        public ServiceFilter createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel wrote; a null name comes back as
            // null.
            return new ServiceFilter(in.readString());
        }

        @Override
        public ServiceFilter[] newArray(int size) {
            return new ServiceFilter[size];
        }
    };

    private final String serviceName;

    public ServiceFilter(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceName);
    }
}
