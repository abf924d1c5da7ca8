// Stand-in for the Huawei Cast+ kit's base of remote-control input events (vendor SDK), the
// parent of the RemoteCtrl*Event parcels.
package com.huawei.castpluskit;

import android.os.Parcelable;

public abstract class RemoteCtrlEvent implements Parcelable {

    public abstract long getEventTime();

    public abstract boolean isGenricInputEvent();
}
