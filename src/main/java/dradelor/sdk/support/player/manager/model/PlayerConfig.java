/*
 * Builds a player's start settings. The Builder collects a full-screen flag and an embedded width
 * and height. build turns them into a PlayerDimension whose full size is the context's display
 * size at that moment.
 */
package dradelor.sdk.support.player.manager.model;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * How a player starts: full screen or embedded, and its embedded size in px. Full screen is the
 * size of the display.
 */
public class PlayerConfig {

    private final boolean fullScreen;
    private final PlayerDimension dimension;

    private PlayerConfig(Builder builder) {
        this.fullScreen = builder.fullScreen;
        // The full size is read only once, here, so a display change after build is not seen in
        // this config.
        DisplayMetrics metrics = builder.context.getResources().getDisplayMetrics();
        this.dimension = new PlayerDimension(builder.width, builder.height,
                metrics.widthPixels, metrics.heightPixels);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public PlayerDimension getPlayerDimension() {
        return dimension;
    }

    public static class Builder {
        private final Context context;
        private boolean fullScreen;
        /**
         * An unset width or height stays 0, so a config built without them has an embedded size of
         * 0x0.
         */
        private int width;
        private int height;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
