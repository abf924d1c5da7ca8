/*
 * Index constants and attribute arrays for two styleables, each index matching a position in its
 * array.
 */
package com.jalrevio.runtime;

public final class R$styleable {
    public static final int RotateLoading_loading_color = 0;
    public static final int RotateLoading_loading_speed = 1;
    public static final int RotateLoading_loading_width = 2;
    public static final int RotateLoading_shadow_position = 3;
    public static final int WifiEncryptionState_state_encrypted = 0;
    /**
     * The array holds the R$attr values of loading_color, loading_speed, loading_width and
     * shadow_position. So RotateLoading_loading_speed, which is 1, picks 2130903467, and
     * WifiEncryptionState_state_encrypted, which is 0, picks 2130903705 from the one-element array
     * below.
     */
    public static final int[] RotateLoading = {2130903466, 2130903467, 2130903468, 2130903676};
    public static final int[] WifiEncryptionState = {2130903705};

    private R$styleable() {
    }
}
