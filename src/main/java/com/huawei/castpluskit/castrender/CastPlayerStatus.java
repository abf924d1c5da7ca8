/*
 * Lets a player state cross a process boundary as the string of its constant's name, so both
 * processes must know the same set of names.
 */
package com.huawei.castpluskit.castrender;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state a cast player reports. Parcelled by constant name, like CastMediaType.
 */
public enum CastPlayerStatus implements Parcelable {
    IDLE, BUFFERING, PLAYING, PAUSED, STOPPED;

    public static final Parcelable.Creator<CastPlayerStatus> CREATOR = new Parcelable.Creator<CastPlayerStatus>() {
        public CastPlayerStatus createFromParcel(Parcel in) {
            // valueOf throws IllegalArgumentException for a name this side lacks, and
            // NullPointerException for a null string.
            return CastPlayerStatus.valueOf(in.readString());
        }

        public CastPlayerStatus[] newArray(int size) {
            return new CastPlayerStatus[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
