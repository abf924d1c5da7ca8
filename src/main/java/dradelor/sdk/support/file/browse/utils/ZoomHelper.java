package dradelor.sdk.support.file.browse.utils;

/**
 * Zoom steps of the document viewer: zoom types 1 to 5 give the frame 1/4, 3/8, 1/2, 3/4 or all
 * of the screen width (shown as 50 % to 200 %; type 3, the default, is 100 %).
 */
public final class ZoomHelper {

    private static final float[] SCALES = {0.25f, 0.375f, 0.5f, 0.75f, 1.0f};

    private ZoomHelper() {
    }

    public static float getScale(int zoomType) {
        return SCALES[clamp(zoomType) - 1];
    }

    /**
     * One step up; after the largest step it starts again at the smallest.
     */
    public static int nextZoomType(int zoomType) {
        int type = clamp(zoomType);
        return type == SCALES.length ? 1 : type + 1;
    }

    /**
     * One step down; after the smallest step it starts again at the largest.
     */
    public static int previousZoomType(int zoomType) {
        int type = clamp(zoomType);
        return type == 1 ? SCALES.length : type - 1;
    }

    private static int clamp(int zoomType) {
        return Math.max(1, Math.min(SCALES.length, zoomType));
    }
}
