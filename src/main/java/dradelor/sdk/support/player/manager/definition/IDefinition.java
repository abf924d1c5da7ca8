package dradelor.sdk.support.player.manager.definition;

/**
 * A definition (resolution) a player can play a media in.
 */
public interface IDefinition {
}
