/*
 * Parcelable extension block of an ad: a count-down style string, an AdDpInfo in dp, two string
 * lists and a list of AdTm entries, plus a clickable flag. isClickable derives that flag from dp,
 * and the Parcel constructor and writeToParcel share one field order that must change on both
 * sides together.
 */
package tv.scene.extscreenad.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AdExt implements Parcelable {
    /**
     * count_down_style :
     * dp : {"ldp":"","ldp_type":0,"dp_app":{"name":"","pkgname":"com.android.settings","class_name":"com.android.settings.FallbackHome","action":"android.intent.action.MAIN","start_type":"","url":"","app_ext":[{"key":"EXTRA_NETWORK_ID","value":""},{"key":"EXTRA_TAG_FROM_INSTANT","value":""}]}}
     * pm : [""]
     * tm : [{"t":2,"url":""},{"t":5,"url":""},{"t":4,"url":""},{"t":3,"url":""}]
     */

    boolean clickable = false;
    private String count_down_style;
    private AdDpInfo dp;
    private List<String> pm;
    private List<String> cm;
    private List<AdTm> tm;

    /**
     * Read order: clickable, dp, pm, cm, tm, count_down_style; it matches writeToParcel.
     */
    protected AdExt(Parcel in) {
        clickable = in.readByte() != 0;
        dp = in.readParcelable(AdDpInfo.class.getClassLoader());
        pm = in.createStringArrayList();
        cm = in.createStringArrayList();
        tm = in.createTypedArrayList(AdTm.CREATOR);
        count_down_style = in.readString();
    }

    public static final Creator<AdExt> CREATOR = new Creator<AdExt>() {
        @Override
        public AdExt createFromParcel(Parcel in) {
            return new AdExt(in);
        }

        @Override
        public AdExt[] newArray(int size) {
            return new AdExt[size];
        }
    };

    public AdExt() {
    }

    public boolean isClickable() {
        // Example: a dp whose ldp_type is 0 leaves the stored flag as it was; ldp_type 1 sets it
        // true, and it stays true even if dp is later replaced or set to null.
        if (dp != null && dp.getLdp_type() > 0) {
            clickable = true;
        }
        return clickable;
    }

    public String getCount_down_style() {
        return count_down_style;
    }

    public void setCount_down_style(String count_down_style) {
        this.count_down_style = count_down_style;
    }

    public AdDpInfo getDp() {
        return dp;
    }

    public void setDp(AdDpInfo dp) {
        this.dp = dp;
    }

    public List<String> getPm() {
        return pm;
    }

    public void setPm(List<String> pm) {
        this.pm = pm;
    }

    public List<String> getCm() {
        return cm;
    }

    public void setCm(List<String> cm) {
        this.cm = cm;
    }

    public List<AdTm> getTm() {
        return tm;
    }

    public void setTm(List<AdTm> tm) {
        this.tm = tm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the stored flag, not isClickable(), so a value derived from dp is carried only if
        // isClickable ran first.
        dest.writeByte((byte) (clickable ? 1:0));
        dest.writeParcelable(dp, flags);
        // A null list is written as -1 and read back as null by createStringArrayList.
        dest.writeStringList(pm);
        dest.writeStringList(cm);
        dest.writeTypedList(tm);
        dest.writeString(count_down_style);
    }
}
