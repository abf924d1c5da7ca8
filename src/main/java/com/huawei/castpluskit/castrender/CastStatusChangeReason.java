/*
 * Carries a state-change reason across processes as a single string naming the constant; reading
 * looks that name up again, so renaming a constant breaks peers that still send the old name.
 */
package com.huawei.castpluskit.castrender;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why a cast player changed its state. Parcelled by constant name, like CastMediaType.
 */
public enum CastStatusChangeReason implements Parcelable {
    USER_REQUEST, PLAYBACK_END, ERROR;

    public static final Parcelable.Creator<CastStatusChangeReason> CREATOR = new Parcelable.Creator<CastStatusChangeReason>() {
        public CastStatusChangeReason createFromParcel(Parcel in) {
            // Throws, rather than returning null, when the name is unknown.
            return CastStatusChangeReason.valueOf(in.readString());
        }

        public CastStatusChangeReason[] newArray(int size) {
            return new CastStatusChangeReason[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
