/*
 * Lays out AirPlayActivity's cells as a grid from the stored screen count, measured against the
 * display's real size. A split-screen event posted on the EventBus makes the screen read the count
 * again and rebuild the grid. Pausing must tell JS that mirroring stopped and finish the screen,
 * and destroying it must take it off the bus.
 */
package com.jalrevio.runtime.dlna.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;

import com.jalrevio.runtime.cast.SharedPreferencesUtil;
import com.jalrevio.runtime.dlna.bean.EventCode;
import com.jalrevio.runtime.dlna.bean.EventMessage;
import com.jalrevio.runtime.dlna.view.VideoViewGroup;
import com.tencent.mtt.hippy.HippyEngine;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AirPlayActivityTest {

    /** The stored count of cells is laid out as a grid, and read again on a split-screen change. */
    @Test
    public void cellsFollowTheStoredCount() {
        // Stored before setup, so the activity reads four cells, a 2x2 grid, when it is created.
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "device-screen-number", 4);
        ActivityController<AirPlayActivity> screen = Robolectric.buildActivity(AirPlayActivity.class).setup();
        VideoViewGroup group = screen.get().getPlayerView();
        Point size = new Point();
        screen.get().getWindowManager().getDefaultDisplay().getRealSize(size);

        assertEquals(4, group.getChildCount());
        // Cell 3 is bottom right: on a 1920x1080 display it sits at left 960 and top 540 and is
        // 960 wide.
        View last = group.getChildAt(3);
        assertEquals(size.x / 2, last.getLeft());
        assertEquals(size.y / 2, last.getTop());
        assertEquals(size.x / 2, last.getWidth());

        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "device-screen-number", 1);
        // The asserts follow the post directly, so the screen must handle the event on the posting
        // thread.
        EventBus.getDefault().post(new EventMessage(EventCode.SPLIT_SCREEN_CHANGE));
        assertEquals(1, group.getChildCount());
        assertEquals(size.x, group.getChildAt(0).getWidth());
        // Destroyed so that the screen leaves the bus before other tests post to it.
        screen.pause().stop().destroy();
    }

    /** Leaving the screen ends mirroring for JS and closes it; a closed screen leaves the bus. */
    @Test
    public void pauseEndsTheScreen() {
        ActivityController<AirPlayActivity> screen = Robolectric.buildActivity(AirPlayActivity.class).setup();
        HippyEngine.get().clearRecords();
        screen.pause();
        assertEquals("event OnAirMirror {\"status\":\"stop\"}", HippyEngine.get().getRecords().get(0).toString());
        assertTrue(screen.get().isFinishing());
        screen.stop().destroy();
        // Checked after destroy; a screen still registered would keep receiving events.
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }
}
