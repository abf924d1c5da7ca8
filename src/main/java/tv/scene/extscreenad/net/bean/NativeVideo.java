/*
 * Holds a native video entry as plain get/set pairs; @Keep keeps the class and its member names
 * through code shrinking.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

@Keep
public class NativeVideo {
    /**
     * The int fields duration, h, size and w read 0 until set, so a real 0 cannot be told apart
     * from a missing value.
     */
    private int duration;
    private int h;
    private String md5;
    private String mimes;
    private int size;
    private String url;
    /**
     * Unlike NativeImage and NativeThumbnail, h and w here are int rather than String.
     */
    private int w;

    public int getDuration() {
        return this.duration;
    }

    public int getH() {
        return this.h;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getMimes() {
        return this.mimes;
    }

    public int getSize() {
        return this.size;
    }

    public String getUrl() {
        return this.url;
    }

    public int getW() {
        return this.w;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMimes(String mimes) {
        this.mimes = mimes;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setW(int w) {
        this.w = w;
    }
}
