package dradelor.sdk.support.ijk.base;

/**
 * What a player reports about the media and its decoders.
 */
public class MediaInfo {
}
