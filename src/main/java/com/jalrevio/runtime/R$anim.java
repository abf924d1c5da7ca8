/*
 * Two int constants for animations; the private constructor stops instantiation.
 */
package com.jalrevio.runtime;

public final class R$anim {
    public static final int info_translate_anim = 2130772005;
    public static final int path_change_anim = 2130772008;

    private R$anim() {
    }
}
