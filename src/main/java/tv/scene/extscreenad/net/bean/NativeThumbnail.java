/*
 * Holds a thumbnail's fields as plain get/set pairs with no validation; it matches NativeImage
 * except that it has no sequence_id.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

@Keep
public class NativeThumbnail {
    /**
     * h and w are Strings, so a caller that needs numbers must parse them and handle null.
     */
    private String h;
    private String md5;
    private String mimes;
    private String url;
    private String w;

    public String getH() {
        return this.h;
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

    public String getW() {
        return this.w;
    }

    public void setH(String h) {
        this.h = h;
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

    public void setW(String w) {
        this.w = w;
    }
}
