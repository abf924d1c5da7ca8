/*
 * Builds one-pointer scroll MotionEvents and checks how RemoteCtrlWheelEvent reads them. The
 * scroll axis becomes the wheel type, the sign of its value becomes the direction, and the
 * magnitude of the value becomes the distance.
 */
package com.huawei.castpluskit;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteCtrlWheelEventTest {

    /**
     * Only the chosen axis is set on the coordinates and every other value stays zero, so each
     * event carries a single scroll component.
     */
    private static RemoteCtrlWheelEvent scroll(int axis, float value) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(axis, value);
        return new RemoteCtrlWheelEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    /** A wheel turned up or to the left goes UP_LEFT, down or to the right DOWN_RIGHT. */
    @Test
    public void eachScrollGoesItsOwnWay() {
        int upLeft = RemoteCtrlWheelEvent.REMOTECTRL_WHEEL_DIRECTIOIN_UP_LEFT;
        int downRight = RemoteCtrlWheelEvent.REMOTECTRL_WHEEL_DIRECTIOIN_DOWN_RIGHT;
        // On the vertical axis a positive value counts as up and maps to UP_LEFT, while a negative
        // value maps to DOWN_RIGHT.
        assertEquals(upLeft, scroll(MotionEvent.AXIS_VSCROLL, 1f).getWheelDirection());
        assertEquals(downRight, scroll(MotionEvent.AXIS_VSCROLL, -1f).getWheelDirection());
        // On the horizontal axis the sign runs the other way: -3 means left and maps to UP_LEFT,
        // and the distance is the absolute value, 3.
        RemoteCtrlWheelEvent left = scroll(MotionEvent.AXIS_HSCROLL, -3f);
        assertEquals(RemoteCtrlWheelEvent.REMOTECTRL_WHEEL_TYPE_HORIZONTAL, left.getWheelType());
        assertEquals(upLeft, left.getWheelDirection());
        assertEquals(3, left.getWheelDistance());
        assertEquals(downRight, scroll(MotionEvent.AXIS_HSCROLL, 2f).getWheelDirection());
    }
}
