/*
 * Holds the fields of a native image entry as plain get/set pairs with no checks or logic. @Keep
 * stops code shrinking from removing or renaming the class, so its field and accessor names stay
 * as written.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

@Keep
public class NativeImage {
    /**
     * Stored as a String here, while NativeVideo stores its h and w as int.
     */
    private String h;
    private String md5;
    private String mimes;
    private int sequence_id;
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

    public int getSequence_id() {
        return this.sequence_id;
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

    public void setSequence_id(int sequenceId) {
        this.sequence_id = sequenceId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setW(String w) {
        this.w = w;
    }
}
