/*
 * Holds two compile-time int identifiers in the 0x7f0d block, with consecutive entries 0x004 and
 * 0x005.
 */
package dradelor.sdk.support.ui;

public final class PlayingStateRes {


    public static final int playing_free = 0x7f0d0004;

    public static final int playing_vip = 0x7f0d0005;

}
