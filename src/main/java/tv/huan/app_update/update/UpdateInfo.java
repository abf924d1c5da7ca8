/*
 * Holds one update description parsed from JSON and carries it to UpdateDialog. The dialog reads
 * the version text, description, button colour, background image, isforce and updateType from it.
 * jsonToUpdateConfig copies each recognised key that is present through the matching setter.
 * Absent keys keep Java defaults: null for strings and 0 for numbers. Implementing Serializable
 * lets the object be put in a Bundle or an Intent extra.
 */
package tv.huan.app_update.update;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateInfo implements Serializable {

    public String channelCode;
    public String versionName;
    /**
     * Parsed with optLong, unlike the int fields, which use optInt.
     */
    public long versionCode;
    public String downloadUrl;
    public String ottApkUrl;
    public String updateDescription;
    public int status;
    /**
     * UpdateDialog treats 1 as the case that hands the back key to the force-back listener; any
     * other value lets the back key call cancel().
     */
    public int isforce;
    public int needUpdate;
    /**
     * UpdateDialog closes on download click when this is 2; otherwise it shows the progress row.
     */
    public int updateType;
    public String appstorePkgName;
    public String urlScheme;
    /**
     * Colour string passed to Color.parseColor for the progress bar and the percentage text, both
     * of which skip it when empty; the download button receives it as is.
     */
    public String buttonColor;
    /**
     * Image URL that the dialog loads as its background before filling its text.
     */
    public String popBg;

    /**
     * Returns null for null input or if any step throws; otherwise it returns an object with only
     * the present keys set. For example, {"versionName":"1.2","isforce":1} sets those two fields
     * and leaves versionCode at 0 and downloadUrl null.
     */
    public static  UpdateInfo jsonToUpdateConfig(JSONObject info){
        if (info == null){
            return null;
        }else {
            try{
                UpdateInfo updateInfo = new UpdateInfo();
                // has() guards each key, so a missing string key stays null rather than becoming
                // the empty string that optString would return.
                if (info.has("channelCode")){
                    updateInfo.setChannelCode(info.optString("channelCode"));
                }
                if (info.has("versionName")){
                    updateInfo.setVersionName(info.optString("versionName"));
                }
                // optLong and optInt return 0 when a present value cannot be read as a number, so
                // a bad value looks the same as an absent one.
                if (info.has("versionCode")){
                    updateInfo.setVersionCode(info.optLong("versionCode"));
                }
                if (info.has("downloadUrl")){
                    updateInfo.setDownloadUrl(info.optString("downloadUrl"));
                }
                if (info.has("ottApkUrl")){
                    updateInfo.setOttApkUrl(info.optString("ottApkUrl"));
                }
                if (info.has("updateDescription")){
                    updateInfo.setUpdateDescription(info.optString("updateDescription"));
                }
                if (info.has("status")){
                    updateInfo.setStatus(info.optInt("status"));
                }
                if (info.has("isforce")){
                    updateInfo.setIsforce(info.optInt("isforce"));
                }
                if (info.has("needUpdate")){
                    updateInfo.setNeedUpdate(info.optInt("needUpdate"));
                }
                if (info.has("updateType")){
                    updateInfo.setUpdateType(info.optInt("updateType"));
                }
                if (info.has("appstorePkgName")){
                    updateInfo.setAppstorePkgName(info.optString("appstorePkgName"));
                }
                if (info.has("urlScheme")){
                    updateInfo.setUrlScheme(info.optString("urlScheme"));
                }
                if (info.has("buttonColor")){
                    updateInfo.setButtonColor(info.optString("buttonColor"));
                }
                if (info.has("popBg")){
                    updateInfo.setPopBg(info.optString("popBg"));
                }
                return updateInfo;

            }catch (Exception e){
                return null;
            }

        }
    }


    public String getAppstorePkgName() {
        return appstorePkgName;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getIsforce() {
        return isforce;
    }

    public int getNeedUpdate() {
        return needUpdate;
    }

    public String getOttApkUrl() {
        return ottApkUrl;
    }

    public String getPopBg() {
        return popBg;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getUrlScheme() {
        return urlScheme;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAppstorePkgName(String appstorePkgName) {
        this.appstorePkgName = appstorePkgName;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setIsforce(int isforce) {
        this.isforce = isforce;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setOttApkUrl(String ottApkUrl) {
        this.ottApkUrl = ottApkUrl;
    }

    public void setPopBg(String popBg) {
        this.popBg = popBg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Prints every field, including both URLs, for logging.
     */
    @Override
    public String toString() {
        return "UpdateInfo{" +
                "channelCode='" + channelCode + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", ottApkUrl='" + ottApkUrl + '\'' +
                ", updateDescription='" + updateDescription + '\'' +
                ", status=" + status +
                ", isforce=" + isforce +
                ", needUpdate=" + needUpdate +
                ", updateType=" + updateType +
                ", appstorePkgName='" + appstorePkgName + '\'' +
                ", urlScheme='" + urlScheme + '\'' +
                ", buttonColor='" + buttonColor + '\'' +
                ", popBg='" + popBg + '\'' +
                '}';
    }
}
