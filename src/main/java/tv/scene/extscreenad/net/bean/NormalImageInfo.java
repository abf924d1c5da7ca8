/*
 * Carries one image's fields alongside extra state such as downloadOk, filePath and a PrefsStore
 * reference set through setBitmapInfo. The getters and setters only store and return values.
 * isDynamicImage is the one method that derives anything, and it reads the mimes field through
 * getMimes. Nothing checks that downloadOk, filePath and the other fields agree, so callers must
 * keep them in step.
 */
package tv.scene.extscreenad.net.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import tv.scene.extscreenad.opensdk.util.PrefsStore;

@Keep
public class NormalImageInfo {
    private AdExt adExt;
    private int adStyle;
    private PrefsStore bitmapInfo;
    /**
     * Defaults to false, so a new instance reads as not downloaded until setDownloadOk(true) is
     * called.
     */
    private boolean downloadOk;
    private int duration;
    private int exit_time;
    private String filePath;
    private int h;
    private AdLocation location;
    private String md5;
    private String mimes;
    private String url;
    private int w;

    public AdExt getAdExt() {
        return this.adExt;
    }

    public int getAdStyle() {
        return this.adStyle;
    }

    public PrefsStore getBitmapInfo() {
        return this.bitmapInfo;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getExit_time() {
        return this.exit_time;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public int getH() {
        return this.h;
    }

    public AdLocation getLocation() {
        return this.location;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getMimes() {
        return this.mimes;
    }

    public String getUrl() {
        return this.url;
    }

    public int getW() {
        return this.w;
    }

    public boolean isDownloadOk() {
        return this.downloadOk;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing mimes gives false. Otherwise the
     * check is a case-sensitive substring match: "image/gif" gives true, while "image/png" or
     * "IMAGE/GIF" gives false.
     */
    public boolean isDynamicImage() {
        return !TextUtils.isEmpty(getMimes()) && getMimes().contains("gif");
    }

    public void setAdExt(AdExt adExt) {
        this.adExt = adExt;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    /**
     * Stores the given reference as is, and a null argument clears it.
     */
    public void setBitmapInfo(PrefsStore store) {
        this.bitmapInfo = store;
    }

    public void setDownloadOk(boolean downloadOk) {
        this.downloadOk = downloadOk;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExit_time(int exitTime) {
        this.exit_time = exitTime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setLocation(AdLocation adLocation) {
        this.location = adLocation;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMimes(String mimes) {
        this.mimes = mimes;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setW(int w) {
        this.w = w;
    }
}
