/*
 * Lists the media kinds a cast item can have, each with a fixed code from 1 to 5 that getValue
 * returns. In a Parcel a constant travels as its name, not its code or ordinal, so a renamed
 * constant no longer matches names already written.
 */
package com.huawei.castpluskit.castrender;

import android.os.Parcel;
import android.os.Parcelable;

public enum CastMediaType implements Parcelable {
    AUDIO(1),
    VIDEO(2),
    PICTURE(3),
    SUBTITLE(4),
    OTHERS(5);
    
    public static final Parcelable.Creator<CastMediaType> CREATOR = new Parcelable.Creator<CastMediaType>() {
        public CastMediaType createFromParcel(Parcel in) {
            // A name that matches no constant makes valueOf throw IllegalArgumentException.
            return CastMediaType.valueOf(in.readString());
        }

        public CastMediaType[] newArray(int size) {
            return new CastMediaType[size];
        }
    };
    private final int value;

    private CastMediaType(int v) {
        this.value = v;
    }

    public int describeContents() {
        return 0;
    }

    public int getValue() {
        return this.value;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
