/*
 * Checks that LogFormatUtils writes lines as "[tag] message", with format arguments applied and a
 * throwable's trace on the next line, and that it maps a "yyyy-MM-dd" day to an XLog file name,
 * giving 0 or null for bad input.
 */
package dradelor.sdk.huan.log.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogFormatUtilsTest {

    @Test
    public void linesGetATagPrefixFormattedArgsAndATraceOnTheirOwnLine() {
        assertEquals("[Net] ok", LogFormatUtils.formatLog("Net", "ok"));
        assertEquals("ok", LogFormatUtils.formatLog(null, "ok"));
        // An empty tag gets no prefix, and "100%" passes through intact when no arguments follow.
        assertEquals("100%", LogFormatUtils.formatLog("", "100%"));
        assertEquals("[Net] code=5 of 7", LogFormatUtils.formatLog("Net", "code=%d of %s", 5, "7"));
        String withTrace = LogFormatUtils.formatLog("Net", "failed", new IllegalStateException("boom"));
        assertTrue(withTrace, withTrace.startsWith("[Net] failed\njava.lang.IllegalStateException: boom"));
    }

    @Test
    public void aDayMapsToItsXlogFileNameAndBadInputGivesNone() {
        // "2024-03-05" becomes a time and comes back as "20240305".
        assertEquals("20240305", LogFormatUtils.getXLogFileNameByTime(LogFormatUtils.getDateTime("2024-03-05")));
        assertEquals(0, LogFormatUtils.getDateTime("05/03/2024"));
        assertNull(LogFormatUtils.getXLogFileNameByTime(0));
    }
}
