package com.tencent.extend;

/**
 * The runtime's settings that the ES SDK asks the app for: the remote config it hands on, the
 * lowest runtime version, the focus border type and whether focused views and lists shake.
 */
public abstract class ESBaseConfigManager {

    /**
     * Takes the config JSON the SDK received.
     */
    public abstract void doConfigs(String json);

    public abstract int getMinRuntime();

    public abstract int getFocusBorderType();

    public abstract boolean IsShakeSelf();

    public abstract boolean IsListShakeSelf();
}
