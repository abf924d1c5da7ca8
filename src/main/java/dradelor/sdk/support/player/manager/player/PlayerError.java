/*
 * Immutable value holding the player type that reported an error, its message and its numeric
 * code; toString joins all three for logs.
 */
package dradelor.sdk.support.player.manager.player;

/**
 * An error a player reports: its code and message.
 */
public class PlayerError {

    private final PlayerType playerType;
    private final String message;
    /**
     * The code is kept exactly as the caller passed it; nothing here checks or maps it.
     */
    private final int code;

    public PlayerError(PlayerType playerType, String message, int code) {
        this.playerType = playerType;
        this.message = message;
        this.code = code;
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "PlayerError{playerType=" + playerType + ", code=" + code + ", message=" + message + "}";
    }
}
