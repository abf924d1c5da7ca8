/*
 * Checks that every CastMediaInfo field survives a round trip through a Parcel: writeToParcel
 * writes the fields and CREATOR rebuilds the object from them. It also checks that negative
 * durations, start positions and media sizes are ignored, so the defaults stay.
 */
package com.huawei.castpluskit.castrender;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CastMediaInfoTest {

    @Test
    public void mediaInfoCrossesAParcelIntact() {
        CastMediaInfo info = new CastMediaInfo(CastMediaType.VIDEO, "http://127.0.0.1/v.mp4");
        info.setAppName("Video");
        info.setTitle("Ep 1");
        info.setMimeType("video/mp4");
        info.setAlbumName("Season 1");
        info.setDuration(3_000);
        info.setStartPosition(120);
        info.setArtist("Studio");
        // This value is beyond int range, so a size written or read as an int would come back
        // truncated.
        info.setMediaSize(1_234_567_890_123L);
        info.setDefaultVideoWidth(1920);
        info.setDefaultVideoHeight(1080);
        info.setSubtitleUrl("http://127.0.0.1/v.srt");
        info.setDefaultLanguage("zh");
        info.setCustomData("{\"k\":1}");

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The position sits at the end of the written data, so it must be rewound before reading,
        // or createFromParcel would read past it.
        parcel.setDataPosition(0);
        // The fields must be read back in the order they were written. A mismatch would show up
        // below as swapped or shifted values.
        CastMediaInfo back = CastMediaInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(CastMediaType.VIDEO, back.getMediaType());
        assertEquals("http://127.0.0.1/v.mp4", back.getUrl());
        assertEquals("Video", back.getAppName());
        assertEquals("Ep 1", back.getTitle());
        assertEquals("video/mp4", back.getMimeType());
        assertEquals("Season 1", back.getAlbumName());
        assertEquals(3_000, back.getDuration());
        assertEquals(120, back.getStartPosition());
        assertEquals("Studio", back.getArtist());
        assertEquals(1_234_567_890_123L, back.getMediaSize());
        assertEquals(1920, back.getDefaultVideoWidth());
        assertEquals(1080, back.getDefaultVideoHeight());
        assertEquals("http://127.0.0.1/v.srt", back.getSubtitleUrl());
        assertEquals("zh", back.getDefaultLanguage());
        assertEquals("{\"k\":1}", back.getCustomData());
    }

    @Test
    public void negativeTimesAndSizesKeepTheirDefaults() {
        CastMediaInfo info = new CastMediaInfo(CastMediaType.AUDIO, "u");
        info.setDuration(-5);
        info.setStartPosition(-1);
        info.setMediaSize(-1);
        // The defaults differ, -1 for the duration and 0 for the other two. This shows the
        // negative inputs were dropped rather than clamped to one shared floor.
        assertEquals(-1, info.getDuration());
        assertEquals(0, info.getStartPosition());
        assertEquals(0, info.getMediaSize());
    }
}
