/*
 * Defines a single-method binder callback that delivers an Event and returns a boolean.
 * EventListenerStub is the receiving side: a subclass implements onEvent, and onTransact handles
 * code 1 by reading a null flag and the Event, calling onEvent, and writing the result back as 1
 * or 0.
 */
package com.huawei.connection.nearby;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEventListener2 extends IInterface {
    boolean onEvent(Event event) throws RemoteException;

    abstract class EventListenerStub extends Binder implements IEventListener2 {
        public EventListenerStub() {
            // Callers must write this same token, because enforceInterface checks it on every
            // call.
            this.attachInterface(this, "com.huawei.connection.nearby.IEventListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.connection.nearby.IEventListener");
                    return true;
                case 1:
                    data.enforceInterface("com.huawei.connection.nearby.IEventListener");
                    Event event = null;
                    // A zero flag means the sender passed null, so onEvent can receive null.
                    if (data.readInt() != 0) {
                        event = Event.CREATOR.createFromParcel(data);
                    }

                    boolean result = this.onEvent(event);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }
    }
}
