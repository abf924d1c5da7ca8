/*
 * Takes ESVoiceWaveView through its states. In INIT a volume of 3 leaves it waiting, while 12
 * turns it to WAVE. After the looper runs 500 ms and the view is drawn, release moves it to END,
 * where volumes are ignored and only setStatus(INIT) starts it again.
 */
package dradelor.sdk.support.voice.wave;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ESVoiceWaveViewTest {

    @Test
    public void quietVolumesWaitAndOnlyInitWakesTheIndicatorAfterRelease() {
        ESVoiceWaveView view = new ESVoiceWaveView(RuntimeEnvironment.getApplication());
        // Layout gives the view an 800 by 400 size, so drawing has bounds that match the bitmap
        // below.
        view.layout(0, 0, 800, 400);
        view.setStatus(ESVoiceWaveView.Status.INIT);
        view.setVolume(3);
        assertEquals(ESVoiceWaveView.Status.INIT, view.getStatus());
        view.setVolume(12);
        assertEquals(ESVoiceWaveView.Status.WAVE, view.getStatus());
        // idleFor runs main-looper callbacks that fall due within 500 ms, so work the view posted
        // during WAVE has run before the draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)));

        view.release();
        assertEquals(ESVoiceWaveView.Status.END, view.getStatus());
        view.setVolume(12);
        assertEquals(ESVoiceWaveView.Status.END, view.getStatus());
        view.setStatus(ESVoiceWaveView.Status.INIT);
        assertEquals(ESVoiceWaveView.Status.INIT, view.getStatus());
    }
}
