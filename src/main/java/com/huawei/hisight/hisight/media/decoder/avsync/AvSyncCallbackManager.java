/*
 * Fans out AV-sync events, each an int type plus a long array, to remote IAvSyncCallback listeners
 * on a dedicated handler thread. sendEvent packs an event into a Bundle on a Message.
 * CallbackHandler unpacks it on the looper thread and passes it to broadcastEvent, which calls
 * writeData on every registered listener. Register, unregister, broadcast and destroy all lock the
 * callback list, so the list never changes in the middle of a broadcast. Events run in the order
 * they were sent, and callers of sendEvent never wait for delivery.
 */
package com.huawei.hisight.hisight.media.decoder.avsync;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.huawei.castpluskit.IAvSyncCallback;
import com.huawei.hisight.util.HiSightLog;

public class AvSyncCallbackManager {
    private static final String TAG = "HiSight-M-AvCallback";
    /**
     * Bundle keys shared by sendEvent and handleMessage; the two sides must use the same strings
     * or every event is logged and dropped.
     */
    private static final String KEY_EVENT_TYPE = "KEY_EVENT_TYPE";
    private static final String KEY_LONG_ARRAY = "KEY_LONG_ARRAY";
    /**
     * Only messages with this what code are handled; any other what value is ignored silently.
     */
    private static final int SEND_EVENT = 0;
    private final CallbackHandler handler;
    /**
     * Guarded by its own monitor in every method that touches it.
     */
    private final RemoteCallbackList<IAvSyncCallback> callbacks = new RemoteCallbackList<>();

    public AvSyncCallbackManager() {
        // The thread must be started before getLooper is called; on a thread that has not started,
        // getLooper returns null.
        HandlerThread handlerThread = new HandlerThread("MsdpAvSyncCallbackManager");
        handlerThread.start();
        handler = new CallbackHandler(handlerThread.getLooper());
    }

    private class CallbackHandler extends Handler {
        CallbackHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == SEND_EVENT) {
                try {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        HiSightLog.info(TAG, "msg.getData() return null bundle");
                    } else if (bundle.containsKey(KEY_EVENT_TYPE)) {
                        int type = bundle.getInt(KEY_EVENT_TYPE);
                        if (bundle.containsKey(KEY_LONG_ARRAY)) {
                            long[] longArray = bundle.getLongArray(KEY_LONG_ARRAY);
                            broadcastEvent(type, longArray);
                        } else {
                            HiSightLog.error(TAG, "SEND_EVENT in, but unable to get getLongArray");
                        }
                    } else {
                        HiSightLog.error(TAG, "SEND_EVENT in, but unable to get KEY_EVENT_TYPE");
                    }
                } catch (IndexOutOfBoundsException e) {
                    HiSightLog.error(TAG, "ERROR : IndexOutOfBoundsException " + e.toString());
                }
            }
        }
    }

    private void broadcastEvent(int type, long[] buffers) {
        int count;
        // Holding the lock keeps register and unregister from changing the list mid-walk, and
        // keeps a second beginBroadcast from starting before finishBroadcast. RemoteCallbackList
        // rejects nested broadcasts.
        synchronized (callbacks) {
            count = callbacks.beginBroadcast();
            if (count <= 0) {
                return;
            }
            HiSightLog.info(TAG, "onEventUpdateCallback, CallbackListNum is " + count);
            for (int i = 0; i < count; i++) {
                IAvSyncCallback item = callbacks.getBroadcastItem(i);
                try {
                    // Every listener receives the same array instance.
                    item.writeData(type, buffers);
                } catch (RemoteException e) {
                    HiSightLog.error(TAG, "ERROR : RemoteCallbackList RemoteException : " + e.getMessage());
                }
            }
            // Must pair with beginBroadcast before another broadcast can start.
            callbacks.finishBroadcast();
        }
    }

    public void destroy() {
        HiSightLog.info(TAG, "destroy");
        synchronized (callbacks) {
            // After kill, registration is refused and broadcasts reach no one. The handler thread
            // is quit here.
            callbacks.kill();
        }
        handler.getLooper().quitSafely();
    }

    /**
     * Rejects a null array before anything is queued. A valid event is only queued here, and it is
     * delivered later on the handler thread.
     */
    public void sendEvent(final int type, final long[] buffers) {
        if (buffers == null) {
            HiSightLog.error(TAG, "ERROR : onEventUpdate with null buffers");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_TYPE, type);
        bundle.putLongArray(KEY_LONG_ARRAY, buffers);
        // The message targets the handler thread. After destroy has quit that looper, the send
        // fails and the event is lost.
        Message message = handler.obtainMessage();
        message.what = SEND_EVENT;
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * The result of register is not checked, so a registration after destroy is lost without
     * notice.
     */
    public void registerCallback(IAvSyncCallback callback) {
        synchronized (callbacks) {
            callbacks.register(callback);
            HiSightLog.info(TAG, "addNewCallback : " + callback);
        }
    }

    public void unregisterCallback(IAvSyncCallback callback) {
        synchronized (callbacks) {
            callbacks.unregister(callback);
            HiSightLog.info(TAG, "removeScanCallback : " + callback);
        }
    }
}
