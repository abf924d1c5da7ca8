package dradelor.sdk.support.player.manager.model;

/**
 * Where an ad plays: at app launch, before the film, while it is paused, in the page's flow, or at
 * a point of the film's playback.
 */
public enum AdPositionType {
    AD_POSITION_TYPE_LAUNCH,
    AD_POSITION_TYPE_START,
    AD_POSITION_TYPE_PAUSED,
    AD_POSITION_TYPE_FLOW,
    AD_POSITION_TYPE_POINT
}
