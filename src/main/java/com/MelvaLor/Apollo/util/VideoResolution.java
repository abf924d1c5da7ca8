/*
 * Immutable width and height pair; CodecHelper returns 0 x 0 when there is no hardware decoder.
 */
package com.MelvaLor.Apollo.util;

public class VideoResolution {
    public final int width;
    public final int height;

    public VideoResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
