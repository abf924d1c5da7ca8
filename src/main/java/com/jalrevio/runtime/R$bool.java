/*
 * A single int constant in a final class with a private constructor.
 */
package com.jalrevio.runtime;

public final class R$bool {
    public static final int leak_canary_allow_in_non_debuggable_build = 2130968578;

    private R$bool() {
    }
}
