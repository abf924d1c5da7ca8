/*
 * Checks that PreviewHelper keeps only the sprite sheets near the shown time in memory. Three
 * sprites of two frames each cover 1000–2000, 3000–4000 and 5000–6000 ms. With full preload off
 * and a preload range of 0, binding at 1500 ms loads only the first sprite. Moving the thumb to
 * 5500 ms and drawing loads the third and releases the first. waitForLoads drives the main looper
 * between checks because loads complete there.
 */
package dradelor.sdk.support.component.rangeseekbar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dradelor.sdk.support.IEsTraceable;

/** The scrub preview loads the sprites around the shown time and moves that window as the thumb moves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class PreviewHelperTest {

    private static SpriteSheet.Sprite sprite(File dir, String name, long first) throws Exception {
        File file = new File(dir, name + ".png");
        // 320 × 90 is two frames of 160 × 90, matching columns 2, rows 1 and the frame size set on
        // the sheet.
        ImageIO.write(new BufferedImage(320, 90, BufferedImage.TYPE_INT_RGB), "png", file);
        SpriteSheet.Sprite sprite = new SpriteSheet.Sprite();
        sprite.url = file.toURI().toString();
        sprite.frameCount = 2;
        // Sprite s0 (first 1000) holds frames for 1000 and 2000 ms.
        sprite.timestamps = new long[]{first, first + 1000};
        return sprite;
    }

    private static void waitForLoads(SpriteSheet sheet) throws InterruptedException {
        // Polls at most 200 × 20 ms = 4 s and returns without failing, leaving the assertions to
        // show what did not load.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean loading = false;
            for (SpriteSheet.Sprite sprite : sheet.sprites) {
                loading |= sprite.loading;
            }
            if (!loading) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void onlySpritesNearTheShownTimeAreLoadedAndTheWindowFollowsTheThumb() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        SpriteSheet sheet = new SpriteSheet();
        sheet.sprites = new SpriteSheet.Sprite[]{sprite(dir, "s0", 1000), sprite(dir, "s1", 3000), sprite(dir, "s2", 5000)};
        sheet.spriteCount = 3;
        sheet.columns = 2;
        sheet.rows = 1;
        sheet.frameWidth = 160;
        sheet.frameHeight = 90;
        // 1500 ms falls inside s0, so s0 is the sprite to load.
        sheet.time = 1500;

        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication());
        bar.setPadding(0, 280, 0, 10);
        bar.layout(0, 0, 1920, 300);
        bar.maxProgress = 6000;
        PreviewHelper helper = bar.previewHelper;
        // With no full preload and a range of 0, sprites beyond the one holding the shown time are
        // marked outOfRange and not loaded.
        helper.setFullPreload(false);
        helper.setPreloadRange(0);
        helper.bind(sheet, new IEsTraceable() {
        });
        waitForLoads(sheet);
        assertNotNull(sheet.sprites[0].bitmap);
        assertTrue(sheet.sprites[1].outOfRange);
        assertNull(sheet.sprites[1].bitmap);

        // The thumb at 5500/6000 of a 6000 maxProgress stands for 5500 ms, inside s2; drawing is
        // what moves the window.
        bar.thumb.percent = 5500f / 6000;
        bar.draw(new Canvas(Bitmap.createBitmap(1920, 300, Bitmap.Config.ARGB_8888)));
        waitForLoads(sheet);
        assertNull(sheet.sprites[0].bitmap);
        assertNotNull(sheet.sprites[2].bitmap);
        assertFalse(sheet.sprites[2].outOfRange);
    }
}
