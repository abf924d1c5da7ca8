package dradelor.sdk.support.player.manager.decode;

/**
 * A decoding mode a player can use (e.g. hardware or software).
 */
public interface IDecode {
}
