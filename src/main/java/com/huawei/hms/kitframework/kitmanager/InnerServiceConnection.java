/*
 * Defines a callback through which the kit manager service reports a kit service connecting or
 * disconnecting, each report tagged with a connection id. It also holds the Binder stub and proxy
 * that carry these reports between processes. A client subclasses InnerServiceConnectionStub and
 * passes it on as a binder. The service side wraps that binder with asInterface and calls the
 * proxy, whose two methods send one-way transactions on FIRST_CALL_TRANSACTION and the code after
 * it.
 */
package com.huawei.hms.kitframework.kitmanager;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 建立和kit服务的连接
 */
public interface InnerServiceConnection extends IInterface {
    /**
     * Gets connection result.
     *
     * @param name the name
     * @param service the service
     * @param id the connection id
     * @throws RemoteException the remote exception
     */
    void onServiceConnected(ComponentName name, IBinder service, String id) throws RemoteException;

    /**
     * On service disconnected.
     *
     * @param name the name
     * @param id the connection id
     * @throws RemoteException the remote exception
     */
    void onServiceDisconnected(ComponentName name, String id) throws RemoteException;

    /**
     * The type Inner service connection stub.
     *
     */
    abstract class InnerServiceConnectionStub extends Binder implements InnerServiceConnection {

        /**
         * Instantiates a new Inner service connection stub.
         */
        public InnerServiceConnectionStub() {
            // Attaching under the descriptor lets asInterface return this object directly when the
            // binder never left the process.
            this.attachInterface(this, "com.huawei.hms.kitframework.kitmanager.InnerServiceConnection");
        }

        /**
         * As interface inner service connection.
         *
         * @param obj the obj
         * @return the inner service connection
         */
        public static InnerServiceConnection asInterface(IBinder obj) {
            // A null binder gives null, not a proxy.
            if (obj == null) {
                return null;
            }

            IInterface iface = obj.queryLocalInterface("com.huawei.hms.kitframework.kitmanager.InnerServiceConnection");
            if ((iface != null) && (iface instanceof InnerServiceConnection)) {
                return (InnerServiceConnection) iface;
            }

            return new InnerServiceConnectionProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it returns this, while the proxy returns the
            // remote binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.hms.kitframework.kitmanager.InnerServiceConnection");
                    return true;
                // Reads a presence flag, the ComponentName when the flag is nonzero, the service
                // binder, then the id, in the proxy's write order. No reply is written, because
                // the proxy sends this call with FLAG_ONEWAY and a null reply parcel.
                case IBinder.FIRST_CALL_TRANSACTION:
                    data.enforceInterface("com.huawei.hms.kitframework.kitmanager.InnerServiceConnection");
                    ComponentName name = null;
                    if (data.readInt() != 0) {
                        name = ComponentName.CREATOR.createFromParcel(data);
                    }
                    onServiceConnected(name, data.readStrongBinder(), data.readString());
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 1:
                    data.enforceInterface("com.huawei.hms.kitframework.kitmanager.InnerServiceConnection");
                    // Reuses the name variable declared in the case above, which is in scope
                    // because all cases share the switch block.
                    name = null;
                    if (data.readInt() != 0) {
                        name = ComponentName.CREATOR.createFromParcel(data);
                    }
                    onServiceDisconnected(name, data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class InnerServiceConnectionProxy implements InnerServiceConnection {
            private IBinder remote;

            InnerServiceConnectionProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service, String id) throws RemoteException {
                // Only a data parcel is obtained, since a one-way transaction has no reply.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.kitframework.kitmanager.InnerServiceConnection");
                    if (name != null) {
                        data.writeInt(1);
                        name.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(service);
                    data.writeString(id);
                    // With FLAG_ONEWAY, transact returns once the data is queued, so exceptions
                    // thrown in the client's callback do not come back to this caller.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name, String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hms.kitframework.kitmanager.InnerServiceConnection");
                    if (name != null) {
                        data.writeInt(1);
                        name.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(id);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder.
                return remote;
            }
        }
    }
}
