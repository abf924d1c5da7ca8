/*
 * Top-level ad response: a status code and message, an ad id, request id and show style, the
 * AdInfo creatives, text prompts, a marker AdFlag and an AdControlBean. isSuccessful turns the
 * code into a pass or fail test, and several accessors are named differently from their fields.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AdSourceDescription {
    private int code;
    private String message;
    private String adId;
    private List<AdInfo> ad_info;
    private List<AdTextPrompt> ad_text_prompt;
    private int show_style;
    private String req_id;
    private AdFlag ad_flag;
    private AdControlBean ad_control;


    public boolean isSuccessful() {
        // Only exactly 200 passes; a missing code leaves 0 and reads as failure, as does 201.
        return code == 200;
    }

    /**
     * Returns the ad_info list as stored, or null if it is absent; no getter is named after the
     * field.
     */
    public List<AdInfo> getAdInfos() {
        return ad_info;
    }

    public int getShow_style() {
        return show_style;
    }

    public void setShow_style(int show_style) {
        this.show_style = show_style;
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    /**
     * getAdFlag and getAdControlBean pair with setAd_flag and setAd_control, so these getter and
     * setter pairs do not share one property name.
     */
    public AdFlag getAdFlag() {
        return ad_flag;
    }

    public void setAd_flag(AdFlag ad_flag) {
        this.ad_flag = ad_flag;
    }

    public AdControlBean getAdControlBean() {
        return ad_control;
    }

    public void setAd_control(AdControlBean ad_control) {
        this.ad_control = ad_control;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public List<AdTextPrompt> getAd_text_prompt() {
        return ad_text_prompt;
    }

    public void setAd_text_prompt(List<AdTextPrompt> ad_text_prompt) {
        this.ad_text_prompt = ad_text_prompt;
    }

    public void setAd_info(List<AdInfo> ad_info) {
        this.ad_info = ad_info;
    }
}
