// Stand-in for the Huawei Cast+ kit's display-change processor interface (vendor AIDL). The
// project's code only hands it on.
package com.huawei.castpluskit;

import android.os.IInterface;

public interface IDisplayInfoChangeProcessor extends IInterface {
}
