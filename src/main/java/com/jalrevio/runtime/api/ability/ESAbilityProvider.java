package com.jalrevio.runtime.api.ability;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The abilities a host app hands to this runtime by name, such as "check_dradelor_plugin_upgrade"
 * when it runs the runtime as its plugin.
 */
public final class ESAbilityProvider {

    private static final ESAbilityProvider INSTANCE = new ESAbilityProvider();

    private final Map<String, Object> abilities = new ConcurrentHashMap<>();

    public static ESAbilityProvider get() {
        return INSTANCE;
    }

    public void register(String name, Object ability) {
        abilities.put(name, ability);
    }

    /**
     * The ability registered under name, or null.
     */
    public Object getAbility(String name) {
        return abilities.get(name);
    }
}
