/*
 * Mirrors a configuration response: a code and message around Data, which holds request limits,
 * three URLs and an AdSecuritySwitch of boolean switches and two float ratios. All fields are
 * public with no accessors, and keys absent from the input leave the defaults null, 0, false or
 * 0.0.
 */
package tv.scene.extscreenad.net.bean;

import androidx.annotation.Keep;

@Keep
public class AdConfigBean {

    /**
     * code : 200
     * message : success
     * data : {"max_req_count":23,"req_interval":60,"ad_url":"","ad_valid_url":"","ad_point_url":"","ad_security_switch":{"ad_parent_view_size_switch":false,"xposed_switch":false,"simulator_switch":false,"ad_parent_cover_switch":false,"allow_ad_view_cover_ratio":0.6,"allow_ad_view_over_size_ratio":0.5}}
     */

    public String code;
    public String message;
    public Data data;

    @Keep
    public static class Data {
        /**
         * max_req_count : 23
         * req_interval : 60
         * ad_url :
         * ad_valid_url :
         * ad_point_url :
         * ad_security_switch : {"ad_parent_view_size_switch":false,"xposed_switch":false,"simulator_switch":false,"ad_parent_cover_switch":false,"allow_ad_view_cover_ratio":0.6,"allow_ad_view_over_size_ratio":0.5}
         */

        public int max_req_count;
        public int req_interval;
        public String ad_url;
        public String ad_valid_url;
        public String ad_point_url;
        /**
         * Null when the response has no such object, so readers must check it before reading a
         * switch.
         */
        public AdSecuritySwitch ad_security_switch;
    }

    @Keep
    public static class AdSecuritySwitch {
        /**
         * ad_parent_view_size_switch : false
         * xposed_switch : false
         * simulator_switch : false
         * ad_parent_cover_switch : false
         * allow_ad_view_cover_ratio : 0.6
         * allow_ad_view_over_size_ratio : 0.5
         */

        public boolean ad_parent_view_size_switch;
        public boolean xposed_switch;
        public boolean simulator_switch;
        public boolean ad_parent_cover_switch;
        /**
         * Fractions such as 0.6 and 0.5 in the sample; nothing in this class checks their range.
         */
        public float allow_ad_view_cover_ratio;
        public float allow_ad_view_over_size_ratio;
    }
}
