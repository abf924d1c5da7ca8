/*
 * Carries four integer status codes, a package name and a description between processes as an
 * Android Parcelable. The CREATOR and the parcel constructor rebuild an instance from the same
 * layout that writeToParcel produces.
 */
package com.huawei.hms.kitframework.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthStatus implements Parcelable{

    /**
     * Both Parcelable callbacks go through create and createArray, so a receiving process always
     * rebuilds an instance through the parcel constructor.
     */
    public static final Creator<AuthStatus> CREATOR = new Creator<AuthStatus>() {
        public AuthStatus create(Parcel parcel) {
            return new AuthStatus(parcel);
        }

        public AuthStatus[] createArray(int size) {
            return new AuthStatus[size];
        }

        @Override
        public AuthStatus createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public AuthStatus[] newArray(int size) {
            return createArray(size);
        }
    };

    private int deviceStatus;

    private int systemStatus;

    private int kitStatus;

    private int authPolicy;

    private String packageName;

    private String description;

    /**
     * Passing null makes the parcel constructor return at once, which leaves every int at zero and
     * both strings null.
     */
    public AuthStatus() {
        this(null);
    }

    protected AuthStatus(Parcel in) {
        if (in == null) {
            return;
        }

        // The read order must match the write order in writeToParcel exactly, because a Parcel
        // holds no field names and a mismatch would put values into the wrong fields.
        deviceStatus = in.readInt();
        systemStatus = in.readInt();
        kitStatus = in.readInt();
        authPolicy = in.readInt();
        packageName = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "{" + packageName + ": deviceStatus='" + deviceStatus + ", kitStatus='" + kitStatus + ", systemStatus='" +
                        systemStatus + ", authPolicy='" + authPolicy + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing instead of throwing.
        if (dest == null) {
            return;
        }

        dest.writeInt(deviceStatus);
        dest.writeInt(systemStatus);
        dest.writeInt(kitStatus);
        dest.writeInt(authPolicy);
        dest.writeString(packageName);
        dest.writeString(description);
    }
}
