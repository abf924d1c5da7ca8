package dradelor.sdk.support.ijk.base.misc;

/**
 * The format of one track.
 */
public interface IMediaFormat {
}
