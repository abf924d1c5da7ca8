/*
 * One ad creative: a show style, a creative id, video or image media, the AdExt block, native
 * assets, a placement in AdLocation and playback control in AdControlBean. Unlike AdExt it is not
 * Parcelable, so as written only its ext part can travel in a Parcel.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

@Keep
public class AdInfo {

    /**
     * show_style : 1
     * creative_id :
     * video : {"md5":"","d":100,"w":1920,"h":1080,"url":""}
     * ext : {"count_down_style":"","dp":{"ldp":"","ldp_type":0,"dp_app":{"name":"","pkgname":"com.android.settings","class_name":"com.android.settings.FallbackHome","action":"android.intent.action.MAIN","start_type":"","url":"","app_ext":[{"key":"EXTRA_NETWORK_ID","value":""},{"key":"EXTRA_TAG_FROM_INSTANT","value":""}]}},"pm":[""],"tm":[{"t":2,"url":""},{"t":5,"url":""},{"t":4,"url":""},{"t":3,"url":""}]}
     */

    private int show_style;
    private String creative_id;
    /**
     * The sample carries only video; each object field stays null when its key is missing.
     */
    private NormalVideoInfo video;
    private NormalImageInfo image;
    private AdExt ext;

    private AdNative ad_native;
    private AdLocation ad_location;
    /**
     * The field and its key here are adcontrol with no underscore, while AdSourceDescription uses
     * ad_control for the same type.
     */
    private AdControlBean adcontrol;
    public int getShow_style() {
        return show_style;
    }

    public void setShow_style(int show_style) {
        this.show_style = show_style;
    }

    public String getCreative_id() {
        return creative_id;
    }

    public void setCreative_id(String creative_id) {
        this.creative_id = creative_id;
    }

    public NormalVideoInfo getVideo() {
        return video;
    }

    public void setVideo(NormalVideoInfo video) {
        this.video = video;
    }

    public NormalImageInfo getImage() {
        return image;
    }

    public void setImage(NormalImageInfo image) {
        this.image = image;
    }

    public AdExt getExt() {
        return ext;
    }

    public void setExt(AdExt ext) {
        this.ext = ext;
    }

    public AdNative getAd_native() {
        return ad_native;
    }

    public void setAd_native(AdNative ad_native) {
        this.ad_native = ad_native;
    }

    public AdLocation getAd_location() {
        return ad_location;
    }

    public void setAd_location(AdLocation ad_location) {
        this.ad_location = ad_location;
    }

    public AdControlBean getAdcontrol() {
        return adcontrol;
    }

    public void setAdcontrol(AdControlBean adcontrol) {
        this.adcontrol = adcontrol;
    }
}
