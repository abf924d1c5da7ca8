/*
 * Holds the state a player shares with its host view: context, dimension, full-screen flag and
 * volume. build seeds the dimension and flag from the Builder's PlayerConfig, or from a default
 * config made from the context when none was set. After that, only their setters change them; the
 * config itself is not kept.
 */
package dradelor.sdk.support.player.manager.manager;

import android.content.Context;

import dradelor.sdk.support.player.manager.model.PlayerConfig;
import dradelor.sdk.support.player.manager.model.PlayerDimension;
import dradelor.sdk.support.player.manager.volume.IVolume;
import dradelor.sdk.support.player.manager.volume.Volume;

/**
 * What a player shares with the view that hosts it: the context, the sizes of its view, whether
 * it is full screen, and its volume. It starts from a PlayerConfig.
 */
public class PlayerManager {

    private final Context context;
    private PlayerDimension playerDimension;
    private boolean fullScreen;
    /**
     * Starts as what Volume.Builder builds with no settings. It is not taken from the config, and
     * no setter here changes it.
     */
    private IVolume volume = new Volume.Builder().build();

    private PlayerManager(Builder builder) {
        this.context = builder.context;
        // A null config falls back to PlayerConfig.Builder(context).build(). That gives an
        // embedded size of 0x0, not full screen, and the display size as the full size.
        PlayerConfig config = builder.playerConfig != null ? builder.playerConfig
                : new PlayerConfig.Builder(builder.context).build();
        this.playerDimension = config.getPlayerDimension();
        this.fullScreen = config.isFullScreen();
    }

    public Context getContext() {
        return context;
    }

    public IVolume getVolume() {
        return volume;
    }

    public PlayerDimension getPlayerDimension() {
        return playerDimension;
    }

    public void setPlayerDimension(PlayerDimension playerDimension) {
        this.playerDimension = playerDimension;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public static class Builder {
        private final Context context;
        private PlayerConfig playerConfig;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPlayerConfig(PlayerConfig playerConfig) {
            this.playerConfig = playerConfig;
            return this;
        }

        public PlayerManager build() {
            return new PlayerManager(this);
        }
    }
}
