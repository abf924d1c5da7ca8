/*
 * Passes a player's event, error or volume change to a list of PlayerCallbacks in list order.
 * Anything a callback throws is caught, so the callbacks after it still run.
 */
package dradelor.sdk.support.player.manager.callback;

import java.util.List;

import dradelor.sdk.support.player.manager.player.PlayerCallback;
import dradelor.sdk.support.player.manager.player.PlayerError;
import dradelor.sdk.support.player.manager.player.PlayerEvent;
import dradelor.sdk.support.player.manager.volume.IVolume;

/**
 * Tells each callback of a player in turn; one that throws does not keep the others from hearing.
 */
public final class CallbackUtils {

    /**
     * Only static helpers, so there is no instance.
     */
    private CallbackUtils() {
    }

    public static void notifyPlayerEvent(List<PlayerCallback> callbacks, PlayerEvent event) {
        // Callbacks must not change this list while it is being walked, since the for-each
        // iterator would throw outside the try.
        for (PlayerCallback callback : callbacks) {
            try {
                callback.onPlayerEvent(event);
            } catch (Throwable e) {
                // Throwable is caught and only printed, so even an Error from one callback neither
                // stops the next nor reaches the caller.
                e.printStackTrace();
            }
        }
    }

    public static void notifyPlayerError(List<PlayerCallback> callbacks, PlayerError error) {
        for (PlayerCallback callback : callbacks) {
            try {
                callback.onPlayerError(error);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void notifyVolumeChanged(List<PlayerCallback> callbacks, IVolume volume) {
        for (PlayerCallback callback : callbacks) {
            try {
                callback.onVolumeChanged(volume);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
