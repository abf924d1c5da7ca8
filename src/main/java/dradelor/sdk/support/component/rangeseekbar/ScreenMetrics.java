package dradelor.sdk.support.component.rangeseekbar;

import com.talterio.toolkit.utils.ScreenUtils;

/**
 * Sizes from a 1920 px wide design, scaled to the screen's width.
 */
final class ScreenMetrics {

    private static final float DESIGN_WIDTH = 1920f;
    private static final ScreenMetrics INSTANCE = new ScreenMetrics();

    static ScreenMetrics getInstance() {
        return INSTANCE;
    }

    int getScreenWidth() {
        return ScreenUtils.getAppScreenWidth();
    }

    int scale(int designPx) {
        return Math.round(designPx * getScreenWidth() / DESIGN_WIDTH);
    }
}
