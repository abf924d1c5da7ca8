package dradelor.sdk.support.player.manager.aspect;

/**
 * An aspect ratio a player can show its picture in.
 */
public interface IAspectRatio {
}
