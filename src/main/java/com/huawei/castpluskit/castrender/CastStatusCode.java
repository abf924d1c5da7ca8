/*
 * Writes an error kind as its constant's name and reads it back by that name, so a peer sending a
 * code this side does not define makes createFromParcel throw.
 */
package com.huawei.castpluskit.castrender;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of error a cast player reports. Parcelled by constant name, like CastMediaType.
 */
public enum CastStatusCode implements Parcelable {
    UNKNOWN_ERROR, NETWORK_ERROR, UNSUPPORTED_MEDIA;

    public static final Parcelable.Creator<CastStatusCode> CREATOR = new Parcelable.Creator<CastStatusCode>() {
        public CastStatusCode createFromParcel(Parcel in) {
            return CastStatusCode.valueOf(in.readString());
        }

        public CastStatusCode[] newArray(int size) {
            return new CastStatusCode[size];
        }
    };

    /**
     * Nothing here writes file descriptors, hence zero.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
