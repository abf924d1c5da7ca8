/*
 * Holds one video's fields as plain get/set pairs with no checks; it has the same duration and
 * exit_time fields as NormalImageInfo but no download state.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

@Keep
public class NormalVideoInfo {
    /**
     * duration, exit_time, h and w are ints that read 0 until set, so a missing value and a real 0
     * look the same.
     */
    private int duration;
    private int exit_time;
    private int h;
    private String md5;
    private String mimes;
    private String url;
    private int w;

    public int getDuration() {
        return this.duration;
    }

    public int getExit_time() {
        return this.exit_time;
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

    public String getUrl() {
        return this.url;
    }

    public int getW() {
        return this.w;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExit_time(int exitTime) {
        this.exit_time = exitTime;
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

    public void setUrl(String url) {
        this.url = url;
    }

    public void setW(int w) {
        this.w = w;
    }
}
