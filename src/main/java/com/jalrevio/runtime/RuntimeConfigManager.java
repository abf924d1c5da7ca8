/*
 * Answers the ESBaseConfigManager queries with constants and discards any JSON given to doConfigs;
 * EsRuntimeInit installs one on f.a() in the main process.
 */
package com.jalrevio.runtime;

import com.tencent.extend.ESBaseConfigManager;

public class RuntimeConfigManager extends ESBaseConfigManager {

    @Override
    public void doConfigs(String json) {
    }

    @Override
    public int getMinRuntime() {
        // Returns 0 unconditionally, as getFocusBorderType does; both shake flags below always
        // return false.
        return 0;
    }

    @Override
    public int getFocusBorderType() {
        return 0;
    }

    @Override
    public boolean IsShakeSelf() {
        return false;
    }

    @Override
    public boolean IsListShakeSelf() {
        return false;
    }
}
