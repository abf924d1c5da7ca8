package utils;

/**
 * Sizes of the mirrored picture on a screen (or a cell of it), as {width, height}.
 */
public class AspectRatioUtils {

    /**
     * The largest size with the video's aspect ratio that fits the screen. When the picture is
     * turned a quarter (angle 90 or 270) it is fitted turned, and the size is given unturned, as
     * the view's layout takes it before the turn.
     */
    public static int[] computeVideoSize(int[] screenWH, int videoWidth, int videoHeight, int angle) {
        if (angle == 90 || angle == 270) {
            int[] turned = computeClipSize(screenWH, videoHeight, videoWidth);
            return new int[]{turned[1], turned[0]};
        }
        return computeClipSize(screenWH, videoWidth, videoHeight);
    }

    /**
     * The largest size with the video's aspect ratio that fits the screen (letterboxed); the whole
     * screen when the video has no size.
     */
    public static int[] computeClipSize(int[] screenWH, int videoWidth, int videoHeight) {
        int screenWidth = screenWH[0];
        int screenHeight = screenWH[1];
        if (videoWidth <= 0 || videoHeight <= 0) {
            return new int[]{screenWidth, screenHeight};
        }
        // Compare the ratios without rounding: video wider than the screen fills its width.
        if ((long) videoWidth * screenHeight >= (long) videoHeight * screenWidth) {
            return new int[]{screenWidth, (int) ((long) screenWidth * videoHeight / videoWidth)};
        }
        return new int[]{(int) ((long) screenHeight * videoWidth / videoHeight), screenHeight};
    }
}
