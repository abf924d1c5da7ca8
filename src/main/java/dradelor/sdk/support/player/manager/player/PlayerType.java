package dradelor.sdk.support.player.manager.player;

/**
 * Which player an event or error comes from.
 */
public enum PlayerType {
    AD,
    IJK
}
