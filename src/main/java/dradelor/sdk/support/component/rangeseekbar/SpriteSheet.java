package dradelor.sdk.support.component.rangeseekbar;

import android.graphics.Bitmap;

/**
 * The preview frames of a video: sprites (images at a url), each a grid of columns x rows frames
 * of frameWidth x frameHeight px, with the time (ms) each frame shows. time is where the preview
 * starts.
 */
public class SpriteSheet {

    Sprite[] sprites;
    int spriteCount;
    int columns;
    int rows;
    int frameWidth;
    int frameHeight;
    long time;
    int currentSpriteIndex;

    static class Sprite {
        String url;
        int frameCount;
        long[] timestamps;
        Bitmap bitmap;
        boolean loading;
        boolean outOfRange;
    }
}
