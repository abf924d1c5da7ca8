/*
 * Checks ValueParser's lenient text conversions: booleans come out true only for "1", "true" or
 * "on" in any letter case, and longs come out as zero when the text is null or not a plain
 * integer.
 */
package com.uc.base.net.unet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueParserTest {

    @Test
    public void booleansAcceptOneTrueAndOnInAnyCase() {
        assertTrue(ValueParser.parseBoolean("1"));
        assertTrue(ValueParser.parseBoolean("TRUE"));
        assertTrue(ValueParser.parseBoolean("On"));
        // Any other word is false, so "yes" does not count, and empty or null text gives false
        // rather than an exception.
        assertFalse(ValueParser.parseBoolean("yes"));
        assertFalse(ValueParser.parseBoolean(""));
        assertFalse(ValueParser.parseBoolean(null));
    }

    @Test
    public void longsFallBackToZeroOnEmptyOrBadText() {
        assertEquals(Long.valueOf(-30000), ValueParser.parseLong("-30000"));
        // A unit suffix such as "30s" is not read as 30; the whole text is rejected and 0 comes
        // back.
        assertEquals(Long.valueOf(0), ValueParser.parseLong("30s"));
        assertEquals(Long.valueOf(0), ValueParser.parseLong(null));
    }
}
