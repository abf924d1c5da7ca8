/*
 * Checks GifLoader.loadGif on an ImageView. When the file at the given URI decodes, the view shows
 * it as a FrameSequenceDrawable on a software layer. When it does not, the view is left with no
 * drawable and its layer type set back to none. The result shows up only after main-looper work
 * has run, so each test polls for the expected state.
 */
package tv.huan.giflibrary;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.rastermill.FrameSequenceDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GifLoaderTest {

    /** A GIF of one pixel. */
    private static final String PIXEL_GIF = "R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==";

    @Test
    public void gifShowsAsFrameSequenceOnSoftwareLayer() throws Exception {
        // The bytes come from the Base64 text through Android's decoder, which Robolectric
        // provides.
        ImageView view = load("pixel.gif", Base64.decode(PIXEL_GIF, Base64.DEFAULT));
        waitFor(() -> view.getDrawable() instanceof FrameSequenceDrawable);
        assertTrue(view.getLayerType() == View.LAYER_TYPE_SOFTWARE);
    }

    @Test
    public void otherDataFailsAndLeavesTheDefaultLayer() throws Exception {
        ImageView view = load("text.gif", "no picture".getBytes(StandardCharsets.US_ASCII));
        // The layer is set to software first, so finding LAYER_TYPE_NONE later shows the loader
        // reset it on failure.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        waitFor(() -> view.getLayerType() == View.LAYER_TYPE_NONE);
        assertNull(view.getDrawable());
    }

    /**
     * Writes the bytes to a file in the app's cache folder and loads it through a file URI; the
     * view gets fixed 100 by 100 layout params.
     */
    private static ImageView load(String name, byte[] data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), data);
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        GifLoader.loadGif(app, Uri.fromFile(file).toString(), view, 2);
        return view;
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 seconds), running main-looper work each time,
     * then asserts once more so that a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
