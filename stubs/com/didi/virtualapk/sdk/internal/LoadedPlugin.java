// Stand-in for VirtualAPK's LoadedPlugin (see PluginManager): a plugin recorded as loaded. Its
// context is the host's, since the stand-in loads no plugin code or resources.
package com.didi.virtualapk.sdk.internal;

import android.content.Context;

public class LoadedPlugin {

    private final Context pluginContext;

    public LoadedPlugin(Context hostContext) {
        this.pluginContext = hostContext;
    }

    public Context getPluginContext() {
        return pluginContext;
    }
}
