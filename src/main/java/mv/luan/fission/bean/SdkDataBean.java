/*
 * Holds two int values and two SdkObBean objects as plain get/set properties with no logic of its
 * own. Until their setters run, the ints read as 0 and the objects as null.
 */
package mv.luan.fission.bean;

import androidx.annotation.Keep;

@Keep
public class SdkDataBean {

    private int object_a;
    /**
     * Both object fields share the SdkObBean type, so they carry the same shape of data.
     */
    private SdkObBean object_b;
    private int object_c;
    private SdkObBean object_d;

    public int getObject_a() {
        return object_a;
    }

    public void setObject_a(int object_a) {
        this.object_a = object_a;
    }

    public SdkObBean getObject_b() {
        return object_b;
    }

    public void setObject_b(SdkObBean object_b) {
        this.object_b = object_b;
    }

    public int getObject_c() {
        return object_c;
    }

    public void setObject_c(int object_c) {
        this.object_c = object_c;
    }

    public SdkObBean getObject_d() {
        return object_d;
    }

    public void setObject_d(SdkObBean object_d) {
        this.object_d = object_d;
    }

}
