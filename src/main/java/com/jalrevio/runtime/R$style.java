/*
 * Four int constants for styles; Theme_EsRuntime and Theme_Runtime_Translucent hold adjacent
 * values.
 */
package com.jalrevio.runtime;

public final class R$style {
    public static final int MyDialogStyle = 2131755177;
    public static final int Theme_EsRuntime = 2131755289;
    public static final int Theme_Runtime_Translucent = 2131755290;
    public static final int transparentTheme = 2131755377;

    private R$style() {
    }
}
