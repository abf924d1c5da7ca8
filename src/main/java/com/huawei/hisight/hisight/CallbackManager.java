package com.huawei.hisight.hisight;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.huawei.castpluskit.DisplayInfo;
import com.huawei.castpluskit.Event;
import com.huawei.castpluskit.IEventListener;
import com.huawei.hisight.util.HiSightLog;

/**
 * The event listeners the sink's clients registered, each under the pid of its process. Session
 * events go to every registered listener; a listener whose process died is dropped. An event raised
 * on a looper thread (a session's) goes out after the message that raised it is done, so that a
 * client that calls back in finds the session in its new state.
 */
public class CallbackManager {
    private static final String TAG = "HiSight-CallbackManager";

    private final RemoteCallbackList<IEventListener> listeners = new RemoteCallbackList<>();

    public boolean register(int pid, IEventListener listener) {
        return listeners.register(listener, pid);
    }

    public boolean unregister(int pid, IEventListener listener) {
        return listeners.unregister(listener);
    }

    private static void deliver(Runnable broadcast) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            broadcast.run();
        } else {
            new Handler(looper).post(broadcast);
        }
    }

    public void sendEvent(int sessionId, Event event) {
        HiSightLog.info(TAG, "session " + sessionId + " event " + event.getEventId());
        deliver(() -> broadcastEvent(event));
    }

    private void broadcastEvent(Event event) {
        synchronized (listeners) {
            int count = listeners.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    try {
                        listeners.getBroadcastItem(i).onEvent(event);
                    } catch (RemoteException e) {
                        HiSightLog.error(TAG, "onEvent failed: " + e);
                    }
                }
            } finally {
                listeners.finishBroadcast();
            }
        }
    }

    public void sendDisplayEvent(int sessionId, int type, DisplayInfo displayInfo) {
        HiSightLog.info(TAG, "session " + sessionId + " display event " + type);
        deliver(() -> broadcastDisplayEvent(type, displayInfo));
    }

    private void broadcastDisplayEvent(int type, DisplayInfo displayInfo) {
        synchronized (listeners) {
            int count = listeners.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    try {
                        listeners.getBroadcastItem(i).onDisplayEvent(type, displayInfo);
                    } catch (RemoteException e) {
                        HiSightLog.error(TAG, "onDisplayEvent failed: " + e);
                    }
                }
            } finally {
                listeners.finishBroadcast();
            }
        }
    }

    public void release() {
        listeners.kill();
    }
}
