/*
 * Parcelable pair of an int t and a url string; AdExt carries a list of them, four in the sample
 * below.
 */
package tv.scene.extscreenad.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class AdTm implements Parcelable {

    /**
     * t : 2
     * url :
     */

    private int t;
    private String url;

    /**
     * Reads the int before the string, the order writeToParcel uses; changing one side alone would
     * misread every field after it.
     */
    protected AdTm(Parcel in) {
        t = in.readInt();
        url = in.readString();
    }

    public static final Creator<AdTm> CREATOR = new Creator<AdTm>() {
        @Override
        public AdTm createFromParcel(Parcel in) {
            return new AdTm(in);
        }

        @Override
        public AdTm[] newArray(int size) {
            return new AdTm[size];
        }
    };

    public AdTm() {
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(t);
        dest.writeString(url);
    }
}
