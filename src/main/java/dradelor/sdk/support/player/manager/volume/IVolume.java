package dradelor.sdk.support.player.manager.volume;

/**
 * The volume of a player's left and right channel, each from 0 to 1.
 */
public interface IVolume {

    float getLeftVolume();

    float getRightVolume();
}
