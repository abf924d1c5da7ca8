/*
 * Checks how MediaFormats reads the negotiation JSON into an H.265 flag and slice flags. It picks
 * the video MIME type from the numeric codec code, and the h265_supported flag can override that
 * choice. The tests cover absent, malformed and wrongly typed input.
 */
package com.huawei.hisight.hisight.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaFormatsTest {

    @Test
    public void negotiationJsonSetsTheSliceModesAndTheCodecCodePicksAvc() {
        // Codec code 1 with h265_supported false gives AVC, and each slice key sets its own flag.
        MediaFormats formats = new MediaFormats(1920, 1080, 1, 60,
                "{\"h265_supported\":false,\"none_slice\":false,\"slice_num_splice\":true,"
                        + "\"slice_num_advance\":false,\"slice_size_advance\":true,"
                        + "\"max_inputbuffer_size_slice_num\":4,\"max_inputbuffer_size_slice_size\":65536}");
        assertEquals("video/avc", formats.getVideoCodecType());
        assertFalse(formats.isH265Supported());
        assertTrue(formats.isSliceNumSplice());
        assertFalse(formats.isSliceNumAdvance());
        assertTrue(formats.isSliceSizeAdvance());
        // usesSliceNum is true here with slice_num_splice set, even though slice_num_advance is
        // false.
        assertTrue(formats.usesSliceNum());
    }

    @Test
    public void negotiatedH265OverridesTheCodeAndUnknownCodesFallBackToAvc() {
        // h265_supported true lifts code 1 to HEVC. Code 2 is HEVC with no flag at all, and an
        // unknown code such as 7 falls back to AVC.
        assertEquals("video/hevc", new MediaFormats(1280, 720, 1, 30, "{\"h265_supported\":true}").getVideoCodecType());
        assertEquals("video/hevc", new MediaFormats(1280, 720, 2, 30, "{}").getVideoCodecType());
        assertEquals("video/avc", new MediaFormats(1280, 720, 7, 30, "{}").getVideoCodecType());
    }

    @Test
    public void badNegotiationInputKeepsDefaultsAndStopsAtTheFirstBadValue() {
        // With null JSON every flag stays false, but the MIME type still follows the code, so 2
        // still gives HEVC.
        MediaFormats none = new MediaFormats(1280, 720, 2, 30, null);
        assertFalse(none.isH265Supported());
        assertFalse(none.usesSliceNum());
        assertEquals("video/hevc", none.getVideoCodecType());

        // The JSON lacks its closing brace, so none of it is applied, not even the flag that
        // appears before the cut.
        MediaFormats broken = new MediaFormats(1280, 720, 1, 30, "{\"h265_supported\":true");
        assertFalse(broken.isH265Supported());
        assertEquals("video/avc", broken.getVideoCodecType());

        // values read before a non-boolean one stand; the ones after it keep their defaults
        MediaFormats partial = new MediaFormats(1280, 720, 1, 30,
                "{\"h265_supported\":true,\"slice_num_splice\":\"often\",\"slice_num_advance\":true}");
        // h265_supported is read before the bad string, so it stands and switches the codec to
        // HEVC. slice_num_advance comes after the bad string, so it stays false.
        assertTrue(partial.isH265Supported());
        assertEquals("video/hevc", partial.getVideoCodecType());
        assertFalse(partial.isSliceNumSplice());
        assertFalse(partial.isSliceNumAdvance());
    }
}
