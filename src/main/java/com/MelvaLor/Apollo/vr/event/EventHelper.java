package com.MelvaLor.Apollo.vr.event;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

public class EventHelper {
    /**
     * @return a hover event of the given action at (x, y), from a pointer source
     */
    public static MotionEvent getHoverEvent(int x, int y, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setSource(InputDevice.SOURCE_MOUSE);
        return event;
    }
}
