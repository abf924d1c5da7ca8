package dradelor.sdk.core;

import android.text.TextUtils;

import dradelor.sdk.support.args.EsMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * Describes one start of an ES app: its package, where its package file comes from, the args and
 * params handed to it and how its page shows. It goes through an Intent as a Serializable; its
 * maps travel as JSON text.
 */
public class EsData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** Tells this start apart from other starts of the same app. */
    private final String dataId = UUID.randomUUID().toString();
    private String appPackage;
    private String esVersion;
    private String minVersion;
    /** Where the package file comes from: http(s)://, assets://, file://, or empty for the server. */
    private String url;
    private String rpm;
    private transient EsMap args;
    private transient EsMap params;
    private transient EsMap extra;
    private int coverLayoutId;
    private boolean homePage;
    private boolean useLatest;
    private boolean useEncrypt = true;
    private boolean transparent;
    private boolean trackingDisabled;
    private boolean loaded;

    public String getDataId() {
        return dataId;
    }

    /**
     * The id of this start, as {@link #getDataId()}.
     */
    public String getPageId() {
        return dataId;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPackage() {
        return appPackage;
    }

    /**
     * The app's package, as {@link #getAppPackage()}.
     */
    public String i() {
        return appPackage;
    }

    public String getPackageName() {
        return appPackage;
    }

    public String getEsPackage() {
        return appPackage;
    }

    public void setEsVersion(String esVersion) {
        this.esVersion = esVersion;
    }

    /**
     * The version asked for; empty or null means any.
     */
    public String getEsVersion() {
        return esVersion;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Where the package file comes from, as {@link #setUrl(String)}.
     */
    public void setAppDownloadUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getRpm() {
        return rpm;
    }

    /**
     * The args as JSON object text; empty or null means none.
     */
    public void setArgs(String args) {
        if (TextUtils.isEmpty(args)) {
            this.args = null;
            return;
        }
        this.args = toMap(args);
    }

    public void setArgs(EsMap args) {
        this.args = args;
    }

    /**
     * What the app opens with, such as {url, params}; null when none was given.
     */
    public EsMap getArgs() {
        return args;
    }

    public void setParams(EsMap params) {
        this.params = params;
    }

    /**
     * Sets the params, as {@link #setParams(EsMap)}.
     */
    public void F(EsMap params) {
        this.params = params;
    }

    /**
     * The params set with {@link #setParams(EsMap)}, such as the deeplink and the "from" referer.
     */
    public EsMap getOptions() {
        return params;
    }

    public EsMap getExtra() {
        return extra;
    }

    public void setCoverLayoutId(int coverLayoutId) {
        this.coverLayoutId = coverLayoutId;
    }

    /**
     * The layout the page host lays over the page while the app loads; 0 for none.
     */
    public int getCoverLayoutId() {
        return coverLayoutId;
    }

    /**
     * Marks the app as the home page of its task.
     */
    public void isHomePage(boolean homePage) {
        this.homePage = homePage;
    }

    public boolean isHomePage() {
        return homePage;
    }

    /**
     * True loads the latest package and never a cached one.
     */
    public void setUseLatest(boolean useLatest) {
        this.useLatest = useLatest;
    }

    public boolean isForceUpdate() {
        return useLatest;
    }

    /**
     * False loads the package as plain, not encrypted, through the default load proxy.
     */
    public void setUseEncrypt(boolean useEncrypt) {
        this.useEncrypt = useEncrypt;
    }

    public boolean useDefaultProxy() {
        return !useEncrypt;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isTrackingDisabled() {
        return trackingDisabled;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * As {@link #isLoaded()}.
     */
    public boolean isValid() {
        return loaded;
    }

    /**
     * A copy that shares the maps of this one.
     */
    @Override
    public EsData clone() {
        try {
            return (EsData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "EsData{" + appPackage + ", url=" + url + ", args=" + args + "}";
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(args == null ? null : args.toString());
        out.writeObject(params == null ? null : params.toString());
        out.writeObject(extra == null ? null : extra.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        args = toMap((String) in.readObject());
        params = toMap((String) in.readObject());
        extra = toMap((String) in.readObject());
    }

    private static EsMap toMap(String json) {
        if (json == null) {
            return null;
        }
        try {
            EsMap map = new EsMap();
            map.pushJSONObject(new JSONObject(json));
            return map;
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
    }
}
