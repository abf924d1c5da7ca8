/*
 * Sends a repeat mode through a Parcel as one string and rebuilds it by that name, so the
 * constants may be reordered but not renamed.
 */
package com.huawei.castpluskit.castrender;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a cast player repeats its media. Parcelled by constant name, like CastMediaType.
 */
public enum CastRepeatMode implements Parcelable {
    NONE, ONE, ALL;

    public static final Parcelable.Creator<CastRepeatMode> CREATOR = new Parcelable.Creator<CastRepeatMode>() {
        public CastRepeatMode createFromParcel(Parcel in) {
            // An unknown or null name throws here rather than returning null.
            return CastRepeatMode.valueOf(in.readString());
        }

        public CastRepeatMode[] newArray(int size) {
            return new CastRepeatMode[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
