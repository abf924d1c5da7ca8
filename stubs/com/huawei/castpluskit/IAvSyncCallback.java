// Stand-in for the Huawei Cast+ kit's AV-sync callback interface (vendor AIDL). The project's
// code only hands it on.
package com.huawei.castpluskit;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAvSyncCallback extends IInterface {

    void writeData(int type, long[] data) throws RemoteException;
}
