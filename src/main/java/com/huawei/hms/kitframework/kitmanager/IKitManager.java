/*
 * Defines the cross-process interface of the kit manager service and the Binder code that carries
 * it. KitManagerStub is the server side that a service subclasses, and asInterface hands callers
 * either that object or a KitManagerProxy. Each proxy method writes the interface token and its
 * arguments into a Parcel, sends them with a fixed transaction code and reads back any exception
 * and the result. onTransact decodes the same layout and calls the abstract method. The proxy and
 * the stub must agree on codes 10002 to 10006 and on argument order.
 */
package com.huawei.hms.kitframework.kitmanager;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Kit管理器aidl服务
 *
 */
public interface IKitManager extends IInterface {

    /**
     * Get version int.
     *
     * @return the int
     * @throws RemoteException the remote exception
     */
    int getVersion() throws RemoteException;

    /**
     * Bind kit service int.
     *
     * @param intent the intent
     * @param conn the conn
     * @param flag the flag
     * @return the int
     * @throws RemoteException the remote exception
     */
    int bindKitService(Intent intent, InnerServiceConnection conn, int flag) throws RemoteException;

    /**
     * Unbind kit service.
     *
     * @param id the id
     * @throws RemoteException the remote exception
     */
    void unbindKitService(String id) throws RemoteException;

    /**
     * get the kit info.
     *
     * @param kitId the kit id
     * @return kit info list
     * @throws RemoteException the remote exception
     */
    List<KitInfo> getKitInfo(String kitId) throws RemoteException;

    /**
     * destroy kit service.
     *
     * @param kitId the kit id
     * @throws RemoteException the remote exception
     */
    void destroyKitService(String kitId) throws RemoteException;

    /**
     * aidl服务
     *
     */
    abstract class KitManagerStub extends Binder implements IKitManager {

        /**
         * Instantiates a new Kit manager stub.
         */
        public KitManagerStub() {
            // Registers this object under the descriptor string, so queryLocalInterface on the
            // same binder returns it and asInterface can skip the proxy inside one process.
            this.attachInterface(this, "com.huawei.hms.kitframework.kitmanager.IKitManager");
        }

        /**
         * As interface i kit manager.
         *
         * @param obj the obj
         * @return the i kit manager
         */
        public static IKitManager asInterface(IBinder obj) {
            // A null binder gives null, not a proxy around nothing.
            if (obj == null) {
                return null;
            }

            // When the binder lives in this process and was attached under the matching
            // descriptor, the real implementation is returned and calls avoid marshalling.
            // Otherwise a proxy sends every call through transact.
            IInterface iface = obj.queryLocalInterface("com.huawei.hms.kitframework.kitmanager.IKitManager");
            if ((iface != null) && (iface instanceof IKitManager)) {
                return (IKitManager) iface;
            }

            return new KitManagerProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets a remote caller ask for the descriptor. The string written here must match
                // the one used in attachInterface and writeInterfaceToken.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.hms.kitframework.kitmanager.IKitManager");
                    return true;
                // Reads the arguments in the order the proxy's bindKitService wrote them: a
                // presence flag, the Intent when the flag is nonzero, the callback binder, then
                // the flag int. asInterface wraps the callback binder, so a callback from another
                // process becomes a proxy the implementation can call back through.
                case 10003:
                    // enforceInterface rejects a parcel whose leading token is not this
                    // descriptor. This keeps a transaction meant for another interface from being
                    // decoded under this code.
                    data.enforceInterface("com.huawei.hms.kitframework.kitmanager.IKitManager");
                    Intent intent = null;
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    }
                    InnerServiceConnection connection = InnerServiceConnection.InnerServiceConnectionStub.asInterface(data.readStrongBinder());
                    int result = bindKitService(intent, connection, data.readInt());
                    // writeNoException has to come before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case 10004:
                    data.enforceInterface("com.huawei.hms.kitframework.kitmanager.IKitManager");
                    unbindKitService(data.readString());
                    reply.writeNoException();
                    return true;
                case 10005:
                    data.enforceInterface("com.huawei.hms.kitframework.kitmanager.IKitManager");
                    List<KitInfo> getKitInfoResult = getKitInfo(data.readString());
                    reply.writeNoException();
                    // writeTypedList pairs with createTypedArrayList on the proxy side, which
                    // rebuilds each element through KitInfo.CREATOR.
                    reply.writeTypedList(getKitInfoResult);
                    return true;
                case 10006:
                    data.enforceInterface("com.huawei.hms.kitframework.kitmanager.IKitManager");
                    destroyKitService(data.readString());
                    reply.writeNoException();
                    return true;
                case 10002:
                    data.enforceInterface("com.huawei.hms.kitframework.kitmanager.IKitManager");
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                // Codes that are not handled here go to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Turns each call into a Parcel and sends it to the remote binder. The wrapped binder is
         * its only state.
         */
        private static class KitManagerProxy implements IKitManager {
            private IBinder remote;

            KitManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int getVersion() throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, so they
                // go back even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.kitframework.kitmanager.IKitManager");
                    // Flags of 0 make the call synchronous: transact blocks until onTransact on
                    // the service side has filled reply.
                    remote.transact(10002, data, reply, 0);
                    // readException rethrows an exception that the service wrote into reply in
                    // place of writeNoException, before any result is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int bindKitService(Intent intent, InnerServiceConnection conn, int flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.kitframework.kitmanager.IKitManager");
                    // The 1/0 marker tells the stub whether an Intent follows, so a null intent
                    // arrives on the service side as null.
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which the stub's asInterface turns
                    // back into null.
                    data.writeStrongBinder(conn != null ? conn.asBinder() : null);
                    data.writeInt(flag);
                    remote.transact(10003, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unbindKitService(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.kitframework.kitmanager.IKitManager");
                    data.writeString(id);
                    remote.transact(10004, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this proxy back over Binder sends
                // the original object reference.
                return remote;
            }

            @Override
            public List<KitInfo> getKitInfo(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.kitframework.kitmanager.IKitManager");
                    data.writeString(id);
                    remote.transact(10005, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(KitInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroyKitService(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.kitframework.kitmanager.IKitManager");
                    data.writeString(id);
                    remote.transact(10006, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
