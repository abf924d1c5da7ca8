// Stand-in for the HMS kit framework's KitInfo parcel (vendor service data). The kit framework is
// never installed here (KitManagerClient names no package), so no KitInfo is ever received; the
// parcel carries nothing.
package com.huawei.hms.kitframework.kitmanager;

import android.os.Parcel;
import android.os.Parcelable;

public class KitInfo implements Parcelable {

    public static final Creator<KitInfo> CREATOR = new Creator<KitInfo>() {
        @Override
        public KitInfo createFromParcel(Parcel in) {
            return new KitInfo();
        }

        @Override
        public KitInfo[] newArray(int size) {
            return new KitInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
