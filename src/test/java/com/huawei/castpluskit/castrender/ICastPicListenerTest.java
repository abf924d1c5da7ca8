/*
 * Checks that ICastPicListener calls made through the AIDL proxy are marshalled into a Parcel and
 * carried by a Binder transaction. The Stub then unmarshals them and calls the listener's methods
 * with the same enum and string arguments, and each boolean result travels back to the caller.
 */
package com.huawei.castpluskit.castrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICastPicListenerTest {

    /** Player callbacks sent through the proxy arrive at the listener with their values. */
    @Test
    public void callbacksCrossTheBinderIntact() throws Exception {
        List<Object> received = new ArrayList<>();
        // Only the three callbacks under test record their arguments and return true; the others
        // return false and are not called here.
        ICastPicListener.Stub listener = new ICastPicListener.Stub() {
            @Override
            public boolean onPlayerStatusChanged(CastPlayerStatus status, CastStatusChangeReason reason) {
                received.add(status);
                received.add(reason);
                return true;
            }

            @Override
            public boolean onPlayerError(CastStatusCode statusCode, String errorMessage) {
                received.add(statusCode);
                received.add(errorMessage);
                return true;
            }

            @Override
            public boolean onMediaItemChanged(CastMediaInfo info, boolean changeToPlay, int startTimeMs) {
                return false;
            }

            @Override
            public boolean onPlayerBrightnessChanged(int brightness) {
                return false;
            }

            @Override
            public boolean onRepeatModeChanged(CastRepeatMode repeatMode) {
                received.add(repeatMode);
                return true;
            }

            @Override
            public boolean onSendCustomMessage(String customMessage) {
                return false;
            }
        };
        // A binder of another process: only transactions reach the listener.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Every transaction code and parcel goes straight to the stub, so the stub decodes
                // exactly what the proxy encoded.
                return listener.transact(code, data, reply, flags);
            }
        };
        // The remote is a plain Binder with no local interface attached, so asInterface returns a
        // Proxy and each call is really marshalled.
        ICastPicListener proxy = ICastPicListener.Stub.asInterface(remote);

        // The true results come back through the reply parcel, not from the listener object
        // directly.
        assertTrue(proxy.onPlayerStatusChanged(CastPlayerStatus.PAUSED, CastStatusChangeReason.USER_REQUEST));
        assertTrue(proxy.onPlayerError(CastStatusCode.NETWORK_ERROR, "lost"));
        assertTrue(proxy.onRepeatModeChanged(CastRepeatMode.ALL));
        // The list follows call order: status and reason, then code and message, then repeat mode.
        assertEquals(List.of(CastPlayerStatus.PAUSED, CastStatusChangeReason.USER_REQUEST,
                CastStatusCode.NETWORK_ERROR, "lost", CastRepeatMode.ALL), received);
    }
}
