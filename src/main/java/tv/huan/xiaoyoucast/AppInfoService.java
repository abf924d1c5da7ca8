/*
 * Binder interface with a single call, getTvInfo, that returns a string across processes. The stub
 * registers itself under the interface descriptor and, on the first call code, checks the caller's
 * token, runs the subclass's getTvInfo and writes the string back.
 */
package tv.huan.xiaoyoucast;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AppInfoService extends IInterface {

    static abstract class AppInfoServiceStub extends Binder implements AppInfoService {
        public AppInfoServiceStub() {
            attachInterface(this, "tv.huan.xiaoyoucast.AppInfoService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code,
                                  Parcel data,
                                  Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("tv.huan.xiaoyoucast.AppInfoService");
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION:
                    // Throws SecurityException unless the caller wrote this same descriptor with
                    // writeInterfaceToken before any arguments.
                    data.enforceInterface("tv.huan.xiaoyoucast.AppInfoService");
                    String result = getTvInfo();
                    // The no-exception header must come before the result so the reading side can
                    // check it before reading the string.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public abstract String getTvInfo() throws RemoteException;
    }

    String getTvInfo() throws RemoteException;
}
