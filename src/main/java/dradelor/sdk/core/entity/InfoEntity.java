/*
 * Describes one downloadable package parsed from JSON; SerializedName maps the JSON keys onto
 * fields, and some fields hold local state that has no key. Fields are public, and some also have
 * getters and setters, so both routes read and write the same values. It carries the package's
 * location, version, checksum, minimum-version limits, and the text and switch for an update
 * popup.
 */
package dradelor.sdk.core.entity;

import com.google.gson.annotations.SerializedName;

import java.io.File;

public class InfoEntity {

    @SerializedName(value = "circle_logo")
    public String circleLogo;
    @SerializedName(value = "name")
    public String esName;
    @SerializedName(value = "icon")
    public String esIcon;
    @SerializedName(value = "appletsid")
    public String esId;
    @SerializedName(value = "es_package")
    public String esPackage;
    /**
     * Field names here often differ from their JSON keys; this one reads key "tvpackage", so match
     * JSON by the key, not by the field name.
     */
    @SerializedName(value = "tvpackage")
    public String esUrl;
    @SerializedName(value = "tvpackagever")
    public String esVersion;
    @SerializedName(value = "tvpackagemd5")
    public String esMd5;
    // sdk版本
    @SerializedName("sdks")
    public String esMinSdk;
    // 允许支持的最低插件版本号
    public String minPluginVerCode;
    /**
     * 宿主允许运行的最低插件版本
     */
    @SerializedName(value = "min_ver")
    public String esMinRpkVer;

    /**
     * update popup params
     */
    @SerializedName(value = "updatePopupTitle")

    public String updatePopupTitle;
    @SerializedName(value = "updatePopupNoBtnText")

    public String updatePopupNoBtnText;
    @SerializedName(value = "updatePopupYesBtnText")

    public String updatePopupYesBtnText;
    @SerializedName(value = "updatePopupMessage")

    public String updatePopupMessage;
    /**
     * A boxed Integer, so a missing key leaves it null rather than 0; check it for null before
     * unboxing.
     */
    @SerializedName("updatePopupSwitch")
    public Integer updatePopupSwitch;


    /**
     * Gson builds this class through its implicit no-argument constructor, so this initializer
     * runs and es_enc stays true when the JSON has no "es_enc" key.
     */
    public boolean es_enc = true;
    /**
     * False unless the JSON or a caller sets it.
     */
    public boolean refresh;

    /**
     * 下载的文件信息
     */
    public File rpkFile;


    public String getCircleLogo() {
        return circleLogo;
    }

    public File getRpkFile() {
        return rpkFile;
    }

    public String getUpdatePopupMessage() {
        return updatePopupMessage;
    }

    public String getUpdatePopupNoBtnText() {
        return updatePopupNoBtnText;
    }

    public Integer getUpdatePopupSwitch() {
        return updatePopupSwitch;
    }

    public String getUpdatePopupTitle() {
        return updatePopupTitle;
    }

    public String getUpdatePopupYesBtnText() {
        return updatePopupYesBtnText;
    }

    public void setCircleLogo(String circleLogo) {
        this.circleLogo = circleLogo;
    }

    public void setRpkFile(File rpkFile) {
        this.rpkFile = rpkFile;
    }

    public void setUpdatePopupMessage(String updatePopupMessage) {
        this.updatePopupMessage = updatePopupMessage;
    }

    public void setUpdatePopupNoBtnText(String updatePopupNoBtnText) {
        this.updatePopupNoBtnText = updatePopupNoBtnText;
    }

    public void setUpdatePopupSwitch(Integer updatePopupSwitch) {
        this.updatePopupSwitch = updatePopupSwitch;
    }

    public void setUpdatePopupTitle(String updatePopupTitle) {
        this.updatePopupTitle = updatePopupTitle;
    }

    public void setUpdatePopupYesBtnText(String updatePopupYesBtnText) {
        this.updatePopupYesBtnText = updatePopupYesBtnText;
    }

    @Override
    public String toString() {
        // rpkFile is left out of this text.
        return "InfoEntity{" +
                "esName='" + esName + '\'' +
                ", esIcon='" + esIcon + '\'' +
                ", esId='" + esId + '\'' +
                ", esPackage='" + esPackage + '\'' +
                ", esUrl='" + esUrl + '\'' +
                ", esVersion='" + esVersion + '\'' +
                ", esMd5='" + esMd5 + '\'' +
                ", esMinSdk='" + esMinSdk + '\'' +
                ", minPluginVerCode='" + minPluginVerCode + '\'' +
                ", esMinRpkVer='" + esMinRpkVer + '\'' +
                ", updatePopupTitle='" + updatePopupTitle + '\'' +
                ", updatePopupNoBtnText='" + updatePopupNoBtnText + '\'' +
                ", updatePopupYesBtnText='" + updatePopupYesBtnText + '\'' +
                ", updatePopupMessage='" + updatePopupMessage + '\'' +
                ", updatePopupSwitch='" + updatePopupSwitch + '\'' +
                ", es_enc=" + es_enc +
                ", refresh=" + refresh +
                ", circleLogo=" + circleLogo +
                '}';
    }
}
