/*
 * Checks that the log action splits a combined player log at each "^`" and passes every non-empty
 * piece to the listener in order. It returns true when an "alog" entry is present and false when
 * the map lacks one.
 */
package com.MelvaLor.Apollo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogApolloActionTest {

    @Test
    public void combinedPlayerLogsReachTheListenerOneLineEach() {
        List<String> lines = new ArrayList<>();
        LogApolloAction action = new LogApolloAction(lines::add);
        assertEquals("NOTIFY_APOLLO_LOG", action.getType());

        // The leading separator and the doubled one in the middle give empty pieces, which never
        // reach the listener, so only three lines come out.
        assertTrue(action.execute(null, Map.of("alog", "^`open^`^`read 4k^`close"), null));
        assertTrue(action.execute(null, Map.of("alog", "single"), null));
        assertFalse(action.execute(null, Collections.emptyMap(), null));
        assertEquals(List.of("open", "read 4k", "close", "single"), lines);
    }
}
