/*
 * A player state event: the player type and status are public and can be reassigned, while data
 * holds key-value extras in insertion order.
 */
package dradelor.sdk.support.player.manager.player;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A state a player reports, with the data that goes with it.
 */
public class PlayerEvent {

    public PlayerType playerType;
    public PlayerStatus status;
    private final Map<String, Object> data = new LinkedHashMap<>();

    public PlayerEvent(PlayerType playerType) {
        this.playerType = playerType;
    }

    /**
     * A repeated key replaces its value but keeps the position it first had.
     */
    public void putData(String key, Object value) {
        data.put(key, value);
    }

    /**
     * Returns the live map, not a copy, so changes by the caller show in this event.
     */
    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PlayerEvent{playerType=" + playerType + ", status=" + status + ", data=" + data + "}";
    }
}
