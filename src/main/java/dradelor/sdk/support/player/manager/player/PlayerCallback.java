/*
 * Callback through which a player reports its state events, its errors and changes to its volume.
 */
package dradelor.sdk.support.player.manager.player;

import dradelor.sdk.support.player.manager.volume.IVolume;

/**
 * Hears what a player reports.
 */
public interface PlayerCallback {

    void onPlayerEvent(PlayerEvent event);

    void onPlayerError(PlayerError error);

    void onVolumeChanged(IVolume volume);
}
