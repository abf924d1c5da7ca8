package com.uc.base.net.rmbsdk;

import android.util.Log;

import com.uc.base.net.unet.impl.UnetEngineManager;

/**
 * Stand-in for the RMB push-message SDK that rides on the native engine (a separate native-backed
 * SDK with its own servers, not rebuilt). It follows the engine state and logs start(); it
 * opens no push channel and delivers no messages.
 */
public class RmbManager implements UnetEngineManager.EngineStateListener {

    private static final RmbManager INSTANCE = new RmbManager();

    private volatile UnetEngineManager.EngineState engineState = UnetEngineManager.EngineState.UNINITIALIZED;

    public static RmbManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void onEngineStateChange(UnetEngineManager.EngineState newState) {
        engineState = newState;
    }

    public void start() {
        Log.d("RmbManager", "start, engine:" + engineState + " (push channels are not available)");
    }
}
