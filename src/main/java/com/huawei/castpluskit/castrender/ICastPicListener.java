/*
 * Defines a binder callback interface through which a cast render player reports status, errors,
 * media item, brightness, repeat mode and custom messages across processes. Stub is the receiving
 * side: a subclass implements the six callbacks, and onTransact unpacks each incoming Parcel by
 * transaction code and calls the matching method. Proxy is the sending side: each method packs its
 * arguments into a Parcel in a fixed order, calls transact on the remote binder and reads back a
 * boolean. asInterface chooses between them, returning the local object when the binder lives in
 * this process and a Proxy otherwise. For every code both sides must write and read fields in
 * exactly the same order.
 */
package com.huawei.castpluskit.castrender;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * CastPlayer listener interface
 *
 */
public interface ICastPicListener extends IInterface {
    /**
     * onPlayerStatusChanged callback for status changed.
     *
     * @param playerStatus    player status
     * @param statusChangeReason     status changed reason
     */
    boolean onPlayerStatusChanged(CastPlayerStatus playerStatus,
                                  CastStatusChangeReason statusChangeReason)
            throws RemoteException;

    /**
     * onPlayerError callback for receiver player error.
     *
     * @param statusCode error code
     * @param errorMessage error message, maybe null
     * @return `true` if exception is handled successfully.
     */
    boolean onPlayerError(CastStatusCode statusCode, String errorMessage) throws RemoteException;

    /**
     * onMediaItemChanged callback for MediaItem changed.
     *
     * @param mediaInformation MediaItem
     * @param changeToPlay true: change to play directly
     * @param startTimeMs start time
     * @return true if successfully
     */
    boolean onMediaItemChanged(CastMediaInfo mediaInformation,
                               boolean changeToPlay,
                               int startTimeMs) throws RemoteException;

    /**
     * onPlayerBrightnessChanged callback for Player brightness changed.
     *
     * @param playerBrightness player brightness
     * @return true if successfully
     */
    boolean onPlayerBrightnessChanged(int playerBrightness) throws RemoteException;

    /**
     * onRepeatModeChanged callback for Player repeat mode changed.
     *
     * @param repeatMode repeat mode
     * @return true if successfully
     */
    boolean onRepeatModeChanged(CastRepeatMode repeatMode) throws RemoteException;

    /**
     * onSendCustomMessage callback for sender send custom message.
     *
     * @param customMessage custom message
     * @return true if the custom message is handled successfully
     */
    boolean onSendCustomMessage(String customMessage) throws RemoteException;

    /**
     * Base class for the receiving side; being a Binder, an instance can be handed to another
     * process, and a subclass only supplies the six callback bodies.
     */
    abstract class Stub extends Binder implements ICastPicListener {
        /**
         * Interface token that Proxy writes before every call and onTransact checks with
         * enforceInterface; the two must stay equal or every call fails that check.
         */
        private static final String DESCRIPTOR = "com.huawei.castpluskit.castrender."
                + "ICastPicListener";

        /**
         * Transaction codes shared by Stub and Proxy; changing one number means changing both
         * sides, and the values must stay distinct so the switch in onTransact can tell the calls
         * apart.
         */
        static final int TRANSACTION_onPlayerStatusChanged = 1;
        static final int TRANSACTION_onPlayerError = 2;
        static final int TRANSACTION_onMediaItemChanged = 3;
        static final int TRANSACTION_onPlayerBrightnessChanged = 4;
        static final int TRANSACTION_onRepeatModeChanged = 5;
        static final int TRANSACTION_onSendCustomMessage = 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on its binder
            // returns it directly within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Wraps a binder as an ICastPicListener; a null binder gives null.
         */
        public static ICastPicListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // A non-null local interface means the binder is this process's own Stub, so calls go
            // straight to it without parceling; otherwise a Proxy marshals every call.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ICastPicListener) {
                return (ICastPicListener) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call: each case checks the token, reads arguments in the order
         * its Proxy method wrote them, calls the implementation, then writes the no-exception
         * marker followed by the result as 1 or 0.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Lets a caller ask which interface this binder implements; the reply is the
                // descriptor alone.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onPlayerStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each parcelable argument is preceded by an int flag, where 0 means the
                    // sender passed null and any other value means the object follows;
                    // playerStatus must be read before statusChangeReason because Proxy writes
                    // them in that order.
                    final CastPlayerStatus playerStatus =
                            0 != data.readInt()
                            ? CastPlayerStatus.CREATOR.createFromParcel(data)
                                    : null;
                    final CastStatusChangeReason statusChangeReason =
                            0 != data.readInt()
                            ? CastStatusChangeReason.CREATOR.createFromParcel(data)
                                    : null;
                    final boolean result = this.onPlayerStatusChanged(playerStatus,
                            statusChangeReason);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onPlayerError: {
                    data.enforceInterface(DESCRIPTOR);
                    final CastStatusCode statusCode =
                            0 != data.readInt()
                            ? CastStatusCode.CREATOR.createFromParcel(data)
                                    : null;
                    // Read as a plain string after the status code, with no flag of its own, so it
                    // can arrive as null.
                    final String errorMessage = data.readString();
                    final boolean result = this.onPlayerError(statusCode, errorMessage);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onMediaItemChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    final CastMediaInfo mediaInformation =
                            0 != data.readInt()
                                    ? CastMediaInfo.CREATOR.createFromParcel(data)
                                    : null;
                    // Booleans travel as ints, and any non-zero value reads as true.
                    final boolean changeToPlay = (0 != data.readInt());
                    // startTimeMs comes last: a media info, true and 5000 arrive as flag 1, the
                    // object, 1, then 5000.
                    final int startTimeMs = data.readInt();
                    final boolean result =
                            this.onMediaItemChanged(mediaInformation, changeToPlay, startTimeMs);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onPlayerBrightnessChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    final int playerBrightness = data.readInt();
                    final boolean result = this.onPlayerBrightnessChanged(playerBrightness);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onRepeatModeChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    final CastRepeatMode repeatMode =
                            0 != data.readInt()
                                    ? CastRepeatMode.CREATOR.createFromParcel(data)
                                    : null;
                    final boolean result = this.onRepeatModeChanged(repeatMode);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onSendCustomMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    final String customMessage = data.readString();
                    final boolean result = this.onSendCustomMessage(customMessage);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // Codes this interface does not define are left to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side used when the listener lives in another process; it holds only the remote
         * binder and turns each call into one synchronous transact.
         */
        private static class Proxy implements ICastPicListener {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so passing the proxy on again
                // sends the original binder.
                return this.mRemote;
            }

            /**
             * Reports the same token that each call writes first.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean onPlayerStatusChanged(CastPlayerStatus playerStatus,
                                                 CastStatusChangeReason statusChangeReason)
                    throws RemoteException {
                // Both parcels come from the shared pool and are returned in finally, so they are
                // recycled even when transact or readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the null flag the Stub expects: 1 then the object, or 0 alone for
                    // null.
                    if (null != playerStatus) {
                        data.writeInt(1);
                        playerStatus.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (null != statusChangeReason) {
                        data.writeInt(1);
                        statusChangeReason.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a synchronous call that blocks until the Stub has written
                    // its reply.
                    this.mRemote.transact(TRANSACTION_onPlayerStatusChanged, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result int is read.
                    reply.readException();
                    // Any non-zero int in the reply counts as true.
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onPlayerError(CastStatusCode statusCode, String errorMessage)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != statusCode) {
                        data.writeInt(1);
                        statusCode.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Strings are written directly with no flag, because writeString handles null
                    // itself.
                    data.writeString(errorMessage);
                    this.mRemote.transact(TRANSACTION_onPlayerError, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onMediaItemChanged(CastMediaInfo mediaInformation,
                                              boolean changeToPlay,
                                              int startTimeMs) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != mediaInformation) {
                        data.writeInt(1);
                        mediaInformation.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Encoded as 1 or 0, which matches the Stub's non-zero test.
                    data.writeInt(changeToPlay ? 1 : 0);
                    data.writeInt(startTimeMs);
                    this.mRemote.transact(TRANSACTION_onMediaItemChanged, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onPlayerBrightnessChanged(int playerBrightness)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Brightness is sent as a raw int with no range check on this side.
                    data.writeInt(playerBrightness);
                    this.mRemote.transact(TRANSACTION_onPlayerBrightnessChanged, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onRepeatModeChanged(CastRepeatMode repeatMode) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != repeatMode) {
                        data.writeInt(1);
                        repeatMode.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onRepeatModeChanged, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean onSendCustomMessage(String customMessage) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The message text is sent as-is; a String needs no null flag.
                    data.writeString(customMessage);
                    this.mRemote.transact(TRANSACTION_onSendCustomMessage, data, reply, 0);
                    reply.readException();
                    return (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
