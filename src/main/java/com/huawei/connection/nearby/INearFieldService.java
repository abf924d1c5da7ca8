/*
 * Declares nine remote calls and their Binder plumbing. Stub.asInterface gives a caller either the
 * in-process object or a Proxy. The Proxy writes each call's interface token and arguments into a
 * Parcel and blocks on transact. On the service side, Stub.onTransact checks the token, reads the
 * arguments in the same order, runs the method and writes any result after the no-exception
 * marker. Both sides must agree on each transaction code and on the order and encoding of every
 * argument; a nullable Parcelable travels as an int flag, 0 or 1, followed by its fields when the
 * flag is 1.
 */
package com.huawei.connection.nearby;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface between NearFieldManager and the near-field service: the local device's
 * identity, listening for devices under a service, service data, the preferred IP address, sending
 * data to a peer and the network interface priority.
 */
public interface INearFieldService extends IInterface {
    void setDeviceId(String deviceId) throws RemoteException;

    void setDeviceInfo(String deviceName, int deviceType) throws RemoteException;

    String getLocalDeviceId() throws RemoteException;

    /**
     * Returns whether listening started; the callback goes across as its binder so the service can
     * call the client back.
     */
    boolean startListen(String moduleId, ServiceFilter serviceFilter, IDiscoveryCallback callback)
            throws RemoteException;

    boolean stopListen(String moduleId) throws RemoteException;

    void setServiceData(String serviceData) throws RemoteException;

    String getIpAddress() throws RemoteException;

    /**
     * Returns an int status; NearFieldManagerService answers -1 when its native stack is absent.
     */
    int sendData(SendDataPara sendDataPara) throws RemoteException;

    void setIdnNetworkPriority(List<String> networkPortPriority) throws RemoteException;

    abstract class Stub extends Binder implements INearFieldService {
        /**
         * Written as the token of every call and checked by enforceInterface, so both processes
         * must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.huawei.connection.nearby.INearFieldService";
        /**
         * Proxy and onTransact must use the same codes. They start at 1, the first user
         * transaction code, and run without gaps to 9, which the range check in onTransact relies
         * on.
         */
        static final int TRANSACTION_setDeviceId = 1;
        static final int TRANSACTION_setDeviceInfo = 2;
        static final int TRANSACTION_getLocalDeviceId = 3;
        static final int TRANSACTION_startListen = 4;
        static final int TRANSACTION_stopListen = 5;
        static final int TRANSACTION_setServiceData = 6;
        static final int TRANSACTION_getIpAddress = 7;
        static final int TRANSACTION_sendData = 8;
        static final int TRANSACTION_setIdnNetworkPriority = 9;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static INearFieldService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only when the binder lives in this process; calls then go straight to the
            // object without parcelling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof INearFieldService) {
                return (INearFieldService) local;
            }
            // A remote binder gets a new Proxy on each asInterface call.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the platform's descriptor query; it is answered before
            // enforceInterface because the caller sends no token with it.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 9 go to Binder's default handling, so the default branch below is
            // reached only by code 9.
            if (code < TRANSACTION_setDeviceId || code > TRANSACTION_setIdnNetworkPriority) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the caller's token differs, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setDeviceId:
                    setDeviceId(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_setDeviceInfo:
                    setDeviceInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getLocalDeviceId:
                    String deviceId = getLocalDeviceId();
                    reply.writeNoException();
                    reply.writeString(deviceId);
                    break;
                case TRANSACTION_startListen:
                    String moduleId = data.readString();
                    // Reads the presence flag written by Proxy.writeParcelable: 0 gives a null
                    // filter, and any other value means the filter's string follows.
                    ServiceFilter filter = data.readInt() != 0 ? ServiceFilter.CREATOR.createFromParcel(data) : null;
                    boolean listening = startListen(moduleId, filter,
                            IDiscoveryCallback.DiscoveryCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0; the proxy reads any non-zero value as true.
                    reply.writeInt(listening ? 1 : 0);
                    break;
                case TRANSACTION_stopListen:
                    boolean stopped = stopListen(data.readString());
                    reply.writeNoException();
                    reply.writeInt(stopped ? 1 : 0);
                    break;
                case TRANSACTION_setServiceData:
                    setServiceData(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getIpAddress:
                    String ipAddress = getIpAddress();
                    reply.writeNoException();
                    reply.writeString(ipAddress);
                    break;
                case TRANSACTION_sendData:
                    SendDataPara para = data.readInt() != 0 ? SendDataPara.CREATOR.createFromParcel(data) : null;
                    int result = sendData(para);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                default:
                    // Only code 9 gets here; the list is read in the form writeStringList wrote
                    // it.
                    setIdnNetworkPriority(data.createStringArrayList());
                    reply.writeNoException();
            }
            // Each handled code returns true, telling Binder the call was recognised.
            return true;
        }

        /**
         * Client side of a remote service: each method only marshals its arguments and unmarshals
         * its result through call.
         */
        private static class Proxy implements INearFieldService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private interface ReplyReader<T> {
                T read(Parcel reply);
            }

            private interface ArgWriter {
                void write(Parcel data);
            }

            /** One blocking call: the arguments after the token, the result read off the reply. */
            private <T> T call(int code, ArgWriter args, ReplyReader<T> result) throws RemoteException {
                // Both parcels come from the pool and go back to it in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    args.write(data);
                    // Flags 0 makes the call synchronous: this thread blocks until the service's
                    // onTransact returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service reported in the reply; results are read
                    // only after this check.
                    reply.readException();
                    return result.read(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDeviceId(String deviceId) throws RemoteException {
                // A result reader that returns null serves the void calls.
                call(TRANSACTION_setDeviceId, d -> d.writeString(deviceId), r -> null);
            }

            @Override
            public void setDeviceInfo(String deviceName, int deviceType) throws RemoteException {
                call(TRANSACTION_setDeviceInfo, d -> {
                    d.writeString(deviceName);
                    d.writeInt(deviceType);
                }, r -> null);
            }

            @Override
            public String getLocalDeviceId() throws RemoteException {
                // No arguments: only the interface token is sent.
                return call(TRANSACTION_getLocalDeviceId, d -> { }, Parcel::readString);
            }

            @Override
            public boolean startListen(String moduleId, ServiceFilter serviceFilter, IDiscoveryCallback callback)
                    throws RemoteException {
                return call(TRANSACTION_startListen, d -> {
                    d.writeString(moduleId);
                    // Filter first, then the callback binder, which is the order onTransact reads
                    // them.
                    writeParcelable(d, serviceFilter);
                    // A null callback is sent as a null binder.
                    d.writeStrongBinder(callback == null ? null : callback.asBinder());
                }, r -> r.readInt() != 0);
            }

            @Override
            public boolean stopListen(String moduleId) throws RemoteException {
                return call(TRANSACTION_stopListen, d -> d.writeString(moduleId), r -> r.readInt() != 0);
            }

            @Override
            public void setServiceData(String serviceData) throws RemoteException {
                call(TRANSACTION_setServiceData, d -> d.writeString(serviceData), r -> null);
            }

            @Override
            public String getIpAddress() throws RemoteException {
                return call(TRANSACTION_getIpAddress, d -> { }, Parcel::readString);
            }

            @Override
            public int sendData(SendDataPara sendDataPara) throws RemoteException {
                return call(TRANSACTION_sendData, d -> writeParcelable(d, sendDataPara), Parcel::readInt);
            }

            @Override
            public void setIdnNetworkPriority(List<String> networkPortPriority) throws RemoteException {
                call(TRANSACTION_setIdnNetworkPriority, d -> d.writeStringList(networkPortPriority), r -> null);
            }

            /**
             * Writes 1 followed by the object's fields, or 0 alone for null; onTransact reads the
             * flag before calling the matching CREATOR.
             */
            private static void writeParcelable(Parcel data, android.os.Parcelable value) {
                if (value == null) {
                    data.writeInt(0);
                } else {
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                }
            }
        }
    }
}
