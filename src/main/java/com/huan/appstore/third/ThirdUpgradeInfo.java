/*
 * Immutable, Parcelable upgrade record that crosses the binder between this app and the store. The
 * constructor and writeToParcel must keep the same field order.
 */
package com.huan.appstore.third;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the app store knows of a newer version of a package, as it comes over UpgradeService.
 */
public class ThirdUpgradeInfo implements Parcelable {

    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final String changeLog;

    /**
     * Reads in exactly the order writeToParcel writes: string, string, int, string. Reordering
     * either side misaligns every field after the change.
     */
    protected ThirdUpgradeInfo(Parcel in) {
        packageName = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
        changeLog = in.readString();
    }

    /**
     * Binder code uses CREATOR to rebuild instances from a Parcel; the proxy in UpgradeService
     * calls createFromParcel directly.
     */
    public static final Creator<ThirdUpgradeInfo> CREATOR = new Creator<ThirdUpgradeInfo>() {
        @Override
        public ThirdUpgradeInfo createFromParcel(Parcel in) {
            return new ThirdUpgradeInfo(in);
        }

        @Override
        public ThirdUpgradeInfo[] newArray(int size) {
            return new ThirdUpgradeInfo[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChangeLog() {
        return changeLog;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(changeLog);
    }
}
