/*
 * Holds thirteen string fields, one int, three booleans and one int array as plain properties, and
 * renders itself as JSON through fastjson in toString. Most getters return their field, but four
 * ignore it and return constants, and two of those four have no setter at all. Because fastjson
 * reads values through the getters, the JSON shows those constants rather than anything stored.
 */
package mv.luan.fission.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;

@Keep
public class DeviceManager {

    /**
     * Fields hold only what their setters put in; until then strings and the array stay null, the
     * int 0 and the booleans false.
     */
    private String param_a;
    private String param_b;
    private String param_c;
    private String param_d;
    private String param_e;
    private String param_f;
    private String param_g;
    private String param_h;
    private String param_k;
    private int param_l;
    private String param_m;
    private String param_n;
    private String param_o;
    private boolean param_p;
    private boolean param_q;
    private boolean param_r;
    private String param_s;
    private int[] param_u;

    public String getParam_a() {
        return param_a;
    }

    public void setParam_a(String param_a) {
        this.param_a = param_a;
    }

    // Always reports a fixed value, whatever was set
    public String getParam_b() {
        return "";
    }

    public void setParam_b(String param_b) {
        this.param_b = param_b;
    }

    public String getParam_c() {
        return param_c;
    }

    public void setParam_c(String param_c) {
        this.param_c = param_c;
    }

    public String getParam_d() {
        return param_d;
    }

    public void setParam_d(String param_d) {
        this.param_d = param_d;
    }

    public String getParam_e() {
        return param_e;
    }

    public void setParam_e(String param_e) {
        this.param_e = param_e;
    }

    // Always reports a fixed value, whatever was set
    public String getParam_f() {
        return "android";
    }

    public void setParam_f(String param_f) {
        this.param_f = param_f;
    }

    public String getParam_g() {
        return param_g;
    }

    public void setParam_g(String param_g) {
        this.param_g = param_g;
    }

    public String getParam_h() {
        return param_h;
    }

    public void setParam_h(String param_h) {
        this.param_h = param_h;
    }

    public String getParam_k() {
        return param_k;
    }

    public void setParam_k(String param_k) {
        this.param_k = param_k;
    }

    /**
     * Returns the constant 3 and ignores param_l, which has no setter in this class.
     */
    public int getParam_l() {
        return 3;
    }


    public String getParam_m() {
        return param_m;
    }

    public void setParam_m(String param_m) {
        this.param_m = param_m;
    }

    /**
     * Returns an empty string and ignores param_n, which has no setter in this class.
     */
    public String getParam_n() {
        return "";
    }


    public String getParam_o() {
        return param_o;
    }

    public void setParam_o(String param_o) {
        this.param_o = param_o;
    }

    /**
     * The is-prefixed getter names make fastjson emit these booleans under the keys param_p,
     * param_q and param_r.
     */
    public boolean isParam_p() {
        return param_p;
    }

    public void setParam_p(boolean param_p) {
        this.param_p = param_p;
    }

    public boolean isParam_q() {
        return param_q;
    }

    public void setParam_q(boolean param_q) {
        this.param_q = param_q;
    }

    public boolean isParam_r() {
        return param_r;
    }

    public void setParam_r(boolean param_r) {
        this.param_r = param_r;
    }

    public String getParam_s() {
        return param_s;
    }

    public void setParam_s(String param_s) {
        this.param_s = param_s;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show through in
     * this object.
     */
    public int[] getParam_u() {
        return param_u;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array also change what this
     * object reports.
     */
    public void setParam_u(int[] param_u) {
        this.param_u = param_u;
    }

    @Override
    public String toString() {
        // Serialization goes through the getters, so the output carries param_b and param_n as
        // empty strings, param_f as "android" and param_l as 3, whatever the setters stored.
        return JSON.toJSONString(this);
    }
}
