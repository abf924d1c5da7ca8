/*
 * Parcelable pair of strings. The fields are written and read in the same order, key then value,
 * and any change must keep the two orders matched.
 */
package tv.scene.extscreenad.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * One intent extra of the app an ad opens, e.g. {"key":"EXTRA_NETWORK_ID","value":""}.
 */
@Keep
public class AppParams implements Parcelable {

    private String key;
    private String value;

    protected AppParams(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    /**
     * Android looks up this static field to rebuild an AppParams from a Parcel.
     */
    public static final Creator<AppParams> CREATOR = new Creator<AppParams>() {
        @Override
        public AppParams createFromParcel(Parcel in) {
            return new AppParams(in);
        }

        @Override
        public AppParams[] newArray(int size) {
            return new AppParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
