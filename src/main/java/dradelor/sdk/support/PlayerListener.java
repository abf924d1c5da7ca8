/*
 * Notified with the player's plugin info once a player is ready.
 */
package dradelor.sdk.support;

public interface PlayerListener {
    void onPlayerReady(EsPluginInfo tvPlayer);
}
