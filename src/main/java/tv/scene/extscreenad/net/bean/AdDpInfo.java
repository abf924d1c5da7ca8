/*
 * Parcelable bean pairing an ldp string and an int ldp_type with an AdAwareAppInfo in dp_app, as
 * in the sample below. AdExt embeds it and reads ldp_type to decide whether the ad is clickable.
 */
package tv.scene.extscreenad.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class AdDpInfo implements Parcelable {

    /**
     * ldp :
     * ldp_type : 0
     * dp_app : {"name":"","pkgname":"com.android.settings","class_name":"com.android.settings.FallbackHome","action":"android.intent.action.MAIN","start_type":"","url":"","app_ext":[{"key":"EXTRA_NETWORK_ID","value":""},{"key":"EXTRA_TAG_FROM_INSTANT","value":""}]}
     */

    private String ldp;
    private int ldp_type;
    private AdAwareAppInfo dp_app;

    protected AdDpInfo(Parcel in) {
        ldp = in.readString();
        ldp_type = in.readInt();
        // The class loader lets the Parcel rebuild the AdAwareAppInfo whose class name
        // writeParcelable stored; a null dp_app round-trips as null.
        dp_app = in.readParcelable(AdAwareAppInfo.class.getClassLoader());
    }

    public static final Creator<AdDpInfo> CREATOR = new Creator<AdDpInfo>() {
        @Override
        public AdDpInfo createFromParcel(Parcel in) {
            return new AdDpInfo(in);
        }

        @Override
        public AdDpInfo[] newArray(int size) {
            return new AdDpInfo[size];
        }
    };

    public AdDpInfo() {
    }

    public String getLdp() {
        return ldp;
    }

    public void setLdp(String ldp) {
        this.ldp = ldp;
    }

    public int getLdp_type() {
        return ldp_type;
    }

    public void setLdp_type(int ldp_type) {
        this.ldp_type = ldp_type;
    }

    public AdAwareAppInfo getDp_app() {
        return dp_app;
    }

    public void setDp_app(AdAwareAppInfo dp_app) {
        this.dp_app = dp_app;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ldp);
        dest.writeInt(ldp_type);
        // Flags pass through unchanged to the nested object, and this call must stay last to match
        // the read order.
        dest.writeParcelable(dp_app, flags);
    }
}
