/*
 * Starts IxvaTraService as if another app had started it, then polls EsServerStandIn's events for
 * the fork event that names that app. The event's page_source_id is a JSON string nested inside
 * data.
 */
package com.jalrevio.runtime.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.huan.xiaoyoucast.server.EsServerStandIn;

/** The keep-alive service that other apps start, and bind for the TV info. */
@RunWith(RobolectricTestRunner.class)
public class IxvaTraServiceTest {

    @Test
    public void aStartFromAnotherAppReachesTheTrackServerAsAFork() throws Exception {
        // "from" carries the starting app's package, which must show up in the event.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IxvaTraService.class)
                .putExtra("from", "com.other.launcher");
        // Created, then given one start command with start id 1.
        Robolectric.buildService(IxvaTraService.class, intent).create().startCommand(0, 1);
        String fork = null;
        // Up to 250 rounds of 20 ms for the event to arrive.
        for (int i = 0; i < 250 && fork == null; i++) {
            Thread.sleep(20);
            for (String event : EsServerStandIn.shared().getEvents()) {
                if (event.contains("XY_PROCESS_FORK") && event.contains("com.other.launcher")) {
                    fork = event;
                }
            }
        }

        // Parsed twice because page_source_id is itself a JSON string.
        JSONObject source = new JSONObject(new JSONObject(fork).getJSONObject("data").getString("page_source_id"));
        assertEquals("com.other.launcher", source.getString("from"));
        assertTrue(source.getBoolean("fork"));
    }
}
