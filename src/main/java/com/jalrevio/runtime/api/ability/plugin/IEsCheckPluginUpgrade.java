package com.jalrevio.runtime.api.ability.plugin;

/**
 * Given by the host app that runs this runtime as its plugin: the plugin's versions.
 */
public interface IEsCheckPluginUpgrade {

    double getCurrentPluginVersion();

    /**
     * Hands the latest plugin version to callback, possibly later and on another thread.
     */
    void getLatestPluginVersion(Callback callback);

    interface Callback {
        void onResult(Double version);
    }
}
