/*
 * Parcelable bean describing an app to launch: name, package, class, action, an int start type, a
 * URL and a list of AppParams entries. The Parcel constructor and writeToParcel must keep one
 * field order (four strings, an int, a string, then the typed list), and a change to either side
 * needs the same change on the other.
 */
package tv.scene.extscreenad.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AdAwareAppInfo implements Parcelable {

    /**
     * name :
     * pkgname : com.android.settings
     * class_name : com.android.settings.FallbackHome
     * action : android.intent.action.MAIN
     * start_type :
     * url :
     * app_ext : [{"key":"EXTRA_NETWORK_ID","value":""},{"key":"EXTRA_TAG_FROM_INSTANT","value":""}]
     */

    private String name;
    private String pkgname;
    private String class_name;
    private String action;
    private int start_type;
    private String url;
    private List<AppParams> app_ext;

    protected AdAwareAppInfo(Parcel in) {
        name = in.readString();
        pkgname = in.readString();
        class_name = in.readString();
        action = in.readString();
        start_type = in.readInt();
        url = in.readString();
        // Reads the count that writeTypedList wrote; a null list was written as -1 and comes back
        // as null, while an empty one comes back as an empty list.
        app_ext = in.createTypedArrayList(AppParams.CREATOR);
    }

    public static final Creator<AdAwareAppInfo> CREATOR = new Creator<AdAwareAppInfo>() {
        @Override
        public AdAwareAppInfo createFromParcel(Parcel in) {
            return new AdAwareAppInfo(in);
        }

        @Override
        public AdAwareAppInfo[] newArray(int size) {
            return new AdAwareAppInfo[size];
        }
    };

    /**
     * Leaves every field at its default, null or 0, for code that fills the bean through setters
     * or reflection.
     */
    public AdAwareAppInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getStart_type() {
        return start_type;
    }

    public void setStart_type(int start_type) {
        this.start_type = start_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<AppParams> getApp_ext() {
        return app_ext;
    }

    public void setApp_ext(List<AppParams> app_ext) {
        this.app_ext = app_ext;
    }

    @Override
    public int describeContents() {
        // Zero, as no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(pkgname);
        dest.writeString(class_name);
        dest.writeString(action);
        dest.writeInt(start_type);
        dest.writeString(url);
        // Each element writes itself through its own writeToParcel, so AppParams must also keep
        // its read and write order in step.
        dest.writeTypedList(app_ext);
    }
}
