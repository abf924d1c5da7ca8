/*
 * Defines a binder callback interface for nearby discovery: found devices, lost devices, received
 * data, a stopped discovery, and a query that returns a string to the caller.
 * DiscoveryCallbackStub is the receiving side, whose onTransact unpacks each call by code and
 * invokes the subclass's method; DiscoveryCallbackProxy is the sending side, which packs arguments
 * in the same order and calls transact on a remote binder. asInterface picks the local object
 * within one process and a proxy otherwise. Only queryCustomInfo returns data; the other calls
 * just wait for the remote side to finish and rethrow its exception, if any.
 */
package com.huawei.connection.nearby;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDiscoveryCallback extends IInterface {
    void onDataReceived(String networkId, int dataType, byte[] data, int dataLength, String peerDeviceData) throws RemoteException;

    void onDeviceLost(String deviceId) throws RemoteException;

    void onDevicesFound(List<DeviceInfo> deviceInfoList) throws RemoteException;

    void onDiscoveryStopped(String namespace) throws RemoteException;

    String queryCustomInfo(String key) throws RemoteException;

    abstract class DiscoveryCallbackStub extends Binder implements IDiscoveryCallback {
        /**
         * The codes do not follow declaration order, since onDevicesFound is 1 and onDataReceived
         * 2; stub and proxy share these constants, so the two sides must change together.
         */
        static final int TRANSACTION_onDataReceived = 2;
        static final int TRANSACTION_onDeviceLost = 3;
        static final int TRANSACTION_onDevicesFound = 1;
        static final int TRANSACTION_onDiscoveryStopped = 4;
        static final int TRANSACTION_queryCustomInfo = 5;

        public DiscoveryCallbackStub() {
            // Every proxy call writes this same token and onTransact checks it, so all copies of
            // the literal must match.
            this.attachInterface(this, "com.huawei.connection.nearby.IDiscoveryCallback");
        }

        public static IDiscoveryCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local match means the callback lives in this process and is called directly;
            // otherwise every call is marshaled through the proxy.
            IInterface iInterface = binder.queryLocalInterface("com.huawei.connection.nearby.IDiscoveryCallback");
            if ((iInterface != null) && ((iInterface instanceof IDiscoveryCallback))) {
                return (IDiscoveryCallback) iInterface;
            }
            return new IDiscoveryCallback.DiscoveryCallbackStub.DiscoveryCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // default is listed first, but the order of cases does not matter. The queryCustomInfo
            // case has no body, so it falls out of the switch into the code after it.
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.connection.nearby.IDiscoveryCallback");
                    return true;
                case TRANSACTION_onDevicesFound:
                    data.enforceInterface("com.huawei.connection.nearby.IDiscoveryCallback");
                    // The list is rebuilt with DeviceInfo.CREATOR; createTypedArrayList gives null
                    // when the sender wrote a null list.
                    onDevicesFound(data.createTypedArrayList(DeviceInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDataReceived:
                    data.enforceInterface("com.huawei.connection.nearby.IDiscoveryCallback");
                    // Java evaluates arguments left to right, so the reads follow the proxy's
                    // write order: network id, data type, byte array, length, then peer data.
                    onDataReceived(data.readString(),
                            data.readInt(),
                            data.createByteArray(),
                            data.readInt(),
                            data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDeviceLost:
                    data.enforceInterface("com.huawei.connection.nearby.IDiscoveryCallback");
                    onDeviceLost(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDiscoveryStopped:
                    data.enforceInterface("com.huawei.connection.nearby.IDiscoveryCallback");
                    onDiscoveryStopped(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryCustomInfo:
            }
            // Reached only for TRANSACTION_queryCustomInfo; the string result follows the
            // no-exception marker, where the proxy reads it.
            data.enforceInterface("com.huawei.connection.nearby.IDiscoveryCallback");
            String str = queryCustomInfo(data.readString());
            reply.writeNoException();
            reply.writeString(str);
            return true;
        }

        /**
         * Sending side; it holds only the remote binder and turns each call into a synchronous
         * transact.
         */
        private static class DiscoveryCallbackProxy implements IDiscoveryCallback {
            private IBinder remote;

            DiscoveryCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onDataReceived(String networkId, int dataType, byte[] data, int dataLength,
                                       String peerDeviceData) throws RemoteException {
                // Parcels are taken from the pool and released in finally, even if transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.connection.nearby.IDiscoveryCallback");
                    _data.writeString(networkId);
                    _data.writeInt(dataType);
                    // The byte array carries its own length in the parcel, and dataLength is sent
                    // separately as its own int.
                    _data.writeByteArray(data);
                    _data.writeInt(dataLength);
                    _data.writeString(peerDeviceData);
                    // Flags 0 makes the call synchronous, and readException then rethrows any
                    // exception the receiving stub reported.
                    this.remote.transact(TRANSACTION_onDataReceived, _data, _reply, 0);
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDeviceLost(String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.connection.nearby.IDiscoveryCallback");
                    _data.writeString(deviceId);
                    this.remote.transact(TRANSACTION_onDeviceLost, _data, _reply, 0);
                    _reply.readException();
                    return;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDevicesFound(List<DeviceInfo> deviceList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.connection.nearby.IDiscoveryCallback");
                    // Writes the count and then each DeviceInfo, which matches
                    // createTypedArrayList on the receiving side.
                    data.writeTypedList(deviceList);
                    this.remote.transact(TRANSACTION_onDevicesFound, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDiscoveryStopped(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.connection.nearby.IDiscoveryCallback");
                    data.writeString(deviceId);
                    this.remote.transact(TRANSACTION_onDiscoveryStopped, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String queryCustomInfo(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.connection.nearby.IDiscoveryCallback");
                    data.writeString(deviceId);
                    this.remote.transact(TRANSACTION_queryCustomInfo, data, reply, 0);
                    reply.readException();
                    // The reply holds the no-exception marker followed by the string, so
                    // readString must come after readException.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
