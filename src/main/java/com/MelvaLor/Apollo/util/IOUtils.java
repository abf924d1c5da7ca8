/*
 * Closes a Closeable if it is non-null and swallows any Throwable, for use in finally blocks.
 */
package com.MelvaLor.Apollo.util;

import java.io.Closeable;

public class IOUtils {
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable ignored) {
        }
    }
}
