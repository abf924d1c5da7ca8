/*
 * Checks that MediaJsonTools builds JSON messages for resolution requests and passes each one,
 * with a numeric type, to MediaCallback.notifyError. Sizes that are not positive and even make the
 * request return false, and the listener is never called.
 */
package com.huawei.hisight.hisight.media.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.huawei.hisight.hisight.media.MediaCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaJsonToolsTest {

    /** Records what the decoder listener is told. */
    static class Listener implements MediaCallback {
        /**
         * These two lists run in parallel: the same index in each holds the type and content of
         * one notifyError call.
         */
        final List<Integer> codes = new ArrayList<>();
        final List<String> messages = new ArrayList<>();

        @Override public void notifyError(int messageType, String messageContent) {
            codes.add(messageType);
            messages.add(messageContent);
        }

        @Override public void notifyStart() { }
        @Override public void notifyStatus(int state) { }
        @Override public void notifySize(int width, int height) { }
        @Override public void notifyFrameInfo(int time, int size, int flag) { }
        @Override public void notifySliceInfo(int time, int size, int sliceNum, int sliceIndex, boolean isCompressed) { }
        @Override public void notifyMessage(String message) { }
        @Override public void onPayload(byte[] bitStream) { }
        @Override public void onIntArray(int[] sliceIdxes) { }
        @Override public void notifyStop() { }
        @Override public void notifyResize(int width, int height) { }
        @Override public void notifyPause() { }
        @Override public void notifyRelease() { }
    }

    @Test
    public void useSourceResolutionSendsItsEventAs10009() throws Exception {
        Listener listener = new Listener();
        // A true return means the message was sent, and the window mode 2 comes back in
        // WINDOW_MODE.
        assertTrue(new MediaJsonTools(listener).useSourceResolution(2));
        assertEquals(10009, (int) listener.codes.get(0));
        JSONObject json = new JSONObject(listener.messages.get(0));
        assertEquals("USE_SOURCE_RESOLUTION", json.getString("EVENT"));
        assertEquals(2, json.getInt("WINDOW_MODE"));
    }

    @Test
    public void changeResolutionSendsTheNewSizeAs10005() throws Exception {
        Listener listener = new Listener();
        // Width, height and window mode each land under their own key in the message of type
        // 10005.
        assertTrue(new MediaJsonTools(listener).changeResolutionWhenPlaying(1280, 720, 1));
        assertEquals(10005, (int) listener.codes.get(0));
        JSONObject json = new JSONObject(listener.messages.get(0));
        assertEquals("CHANGE_RESOLUTION_WHILE_PLAYING", json.getString("EVENT"));
        assertEquals(1280, json.getInt("RESOLUTION_WIDTH"));
        assertEquals(720, json.getInt("RESOLUTION_HEIGHT"));
        assertEquals(1, json.getInt("WINDOW_MODE"));
    }

    @Test
    public void oddOrNonPositiveSizesAreRefusedWithoutNotifying() {
        Listener listener = new Listener();
        MediaJsonTools tools = new MediaJsonTools(listener);
        // 1281 and 721 are odd, 0 is not positive and -720 is negative, so each call returns
        // false.
        assertFalse(tools.changeResolutionWhenPlaying(1281, 720, 0));
        assertFalse(tools.changeResolutionWhenPlaying(1280, 721, 0));
        assertFalse(tools.changeResolutionWhenPlaying(0, 720, 0));
        assertFalse(tools.changeResolutionWhenPlaying(1280, -720, 0));
        // None of the refused requests reached the listener.
        assertTrue(listener.codes.isEmpty());
    }
}
