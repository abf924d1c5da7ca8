// Stand-in for the Huawei Cast+ kit's event listener interface (vendor AIDL): the sink reports
// service and session events through onEvent and display/PIN/connect requests through
// onDisplayEvent. The Stub serves only callers in the same process.
package com.huawei.castpluskit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEventListener extends IInterface {

    boolean onEvent(Event event) throws RemoteException;

    boolean onDisplayEvent(int type, DisplayInfo displayInfo) throws RemoteException;

    abstract class Stub extends Binder implements IEventListener {
        private static final String DESCRIPTOR = "com.huawei.castpluskit.IEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEventListener asInterface(IBinder binder) {
            return binder == null ? null : (IEventListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
