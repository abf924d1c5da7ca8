package dradelor.sdk.core.utils;

import com.jalrevio.runtime.api.ability.ESAbilityProvider;

/**
 * How this runtime runs.
 */
public final class RuntimeUtils {

    /**
     * True when a host app runs this runtime as its plugin, which it tells by handing in the
     * plugin upgrade ability.
     */
    public static boolean isPluginMode() {
        return ESAbilityProvider.get().getAbility("check_dradelor_plugin_upgrade") != null;
    }
}
