/*
 * Hand-written binder interface for the store's upgrade service, in the shape of generated AIDL
 * code. A caller turns the bound IBinder into an UpgradeService with asInterface. Across processes
 * each call goes through Proxy, which writes the descriptor and arguments into a Parcel and
 * transacts. Stub.onTransact on the store's side reads them back in the same order and writes the
 * reply. Both sides must agree on the descriptor, the transaction codes and the argument order, or
 * calls fail or misread data.
 */
package com.huan.appstore.third;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The app store's upgrade service, bound with the action com.huan.appstore.third.ThirdUpgradeService
 * in the store's package: Stub is the store's side, asInterface gives the caller's proxy.
 */
public interface UpgradeService extends IInterface {

    /**
     * The newer version the store has for the package, or null when it has none.
     */
    ThirdUpgradeInfo checkUpgrade(String packageName, String bcCode) throws RemoteException;

    /** Asks the store to upgrade the package. */
    void startUpgrade(String packageName, String serviceName) throws RemoteException;

    abstract class Stub extends Binder implements UpgradeService {

        /**
         * Written as the interface token by Proxy and checked by Stub, so it must equal the name
         * the store's side uses.
         */
        private static final String DESCRIPTOR = "com.huan.appstore.third.UpgradeService";
        /**
         * The codes follow method order from FIRST_CALL_TRANSACTION and must match the store's
         * numbering; swapping them would run the wrong method.
         */
        static final int TRANSACTION_checkUpgrade = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startUpgrade = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor, so that in the same process
            // queryLocalInterface finds it and asInterface skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder; the local object in the same process; else a proxy. */
        public static UpgradeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof UpgradeService) {
                return (UpgradeService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_checkUpgrade: {
                    // enforceInterface rejects a parcel whose token is not this descriptor before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    ThirdUpgradeInfo result = checkUpgrade(data.readString(), data.readString());
                    reply.writeNoException();
                    // A leading int marks presence, 1 followed by the object or 0 for null; the
                    // proxy reads the same marker before unparcelling.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_startUpgrade:
                    data.enforceInterface(DESCRIPTOR);
                    startUpgrade(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements UpgradeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public ThirdUpgradeInfo checkUpgrade(String packageName, String bcCode) throws RemoteException {
                // Both parcels come from the system pool and are recycled in finally, also when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(bcCode);
                    // Flag 0 makes a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_checkUpgrade, data, reply, 0);
                    // Rethrows an exception the store's side wrote in place of writeNoException;
                    // on success the result follows.
                    reply.readException();
                    return reply.readInt() != 0 ? ThirdUpgradeInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startUpgrade(String packageName, String serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(serviceName);
                    // Also blocking, so a caller waits for the store to return even though no
                    // value comes back.
                    remote.transact(TRANSACTION_startUpgrade, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
