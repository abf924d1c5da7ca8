/*
 * Contract for a logger taking a tag, a format string and its arguments.
 */
package com.uc.base.net.unet;

public interface Logger2 {
    void debug(String tag, String format, Object... args);
    void error(String tag, String format, Object... args);
}
