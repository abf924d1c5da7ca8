/*
 * Extends SdkBaseBean with one nested SdkDataBean held under the property data.
 */
package mv.luan.fission.bean;

import androidx.annotation.Keep;

@Keep
public class SdkBean extends SdkBaseBean {

    private SdkDataBean data;

    public SdkDataBean getData() {
        return data;
    }

    public void setData(SdkDataBean data) {
        this.data = data;
    }


}
