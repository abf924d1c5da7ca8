/*
 * Checks that AvSyncData reports zero drift, at index 3 of getVideoData(1), for two frames that
 * advance by exactly one frame interval at 30 fps.
 */
package com.huawei.hisight.hisight.media.decoder.avsync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvSyncDataTest {

    /** Frames released exactly one frame interval apart have no drift. */
    @Test
    public void aSteadyStreamHasNoDrift() {
        AvSyncData data = new AvSyncData();
        data.updateVideoData(0L, 1_000_000_000L, 1_000_000_000L, 30, 60);
        // The timestamp advances by 33,333 and both clock values by 33,333,000, the same interval
        // at a thousandfold scale, so no drift builds up.
        data.updateVideoData(33_333L, 1_033_333_000L, 1_033_333_000L, 30, 60);
        assertEquals(0L, data.getVideoData(1)[3]);
    }
}
