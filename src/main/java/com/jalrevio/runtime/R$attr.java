/*
 * Five int constants for attributes; the first four show up again, in the same order, as the
 * RotateLoading array in R$styleable.
 */
package com.jalrevio.runtime;

public final class R$attr {
    public static final int loading_color = 2130903466;
    public static final int loading_speed = 2130903467;
    public static final int loading_width = 2130903468;
    public static final int shadow_position = 2130903676;
    public static final int state_encrypted = 2130903705;

    private R$attr() {
    }
}
