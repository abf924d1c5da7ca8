package dradelor.sdk.support.ijk.base;

/**
 * A picture subtitle to show now.
 */
public final class IjkTimedBitmap {
}
