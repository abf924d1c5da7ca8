/*
 * Holds one point entry as plain get/set pairs; instances of it are collected in PointsBean.data.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

@Keep
public class PointInfo {
    private String ad_id;
    private String h_id;
    /**
     * This is the only numeric field; it reads 0 when never set, while the String ids read null.
     */
    private int point_time;
    private String tag_id;
    private String v_id;

    public String getAd_id() {
        return this.ad_id;
    }

    public String getH_id() {
        return this.h_id;
    }

    public int getPoint_time() {
        return this.point_time;
    }

    public String getTag_id() {
        return this.tag_id;
    }

    public String getV_id() {
        return this.v_id;
    }

    public void setAd_id(String adId) {
        this.ad_id = adId;
    }

    public void setH_id(String hId) {
        this.h_id = hId;
    }

    public void setPoint_time(int pointTime) {
        this.point_time = pointTime;
    }

    public void setTag_id(String tagId) {
        this.tag_id = tagId;
    }

    public void setV_id(String vId) {
        this.v_id = vId;
    }
}
