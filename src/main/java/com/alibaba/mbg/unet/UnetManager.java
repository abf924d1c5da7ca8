/*
 * A deprecated adapter exposes native pointers from the engine held by UnetEngineManager. The
 * constructor takes the engine at once if one exists, or marks itself ready if startup failed;
 * otherwise it registers as a state listener. The pointer and feature methods block in
 * syncWaitEngineInit on mLock until onEngineStateChange or setDynamicLibraryNotReady sets mIsInit
 * and wakes all waiters. mEngine may still be null after the wait, and callers then get 0 or
 * false.
 */
package com.alibaba.mbg.unet;

import android.util.Log;

import com.alibaba.mbg.unet.internal.RequestImpl;
import com.alibaba.mbg.unet.internal.UNetJni;
import com.uc.base.net.unet.impl.UnetContext;
import com.uc.base.net.unet.impl.UnetEngineManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

@Deprecated
public class UnetManager implements UnetEngineManager.EngineStateListener {
    private static final String TAG = "legacyUnetManager";

    /**
     * Monitor guarding the handoff of mIsInit and mEngine between the listener callback and
     * waiting callers.
     */
    private final Object mLock = new Object();
    private boolean mIsInit;
    private UnetContext mEngine;

    @Deprecated
    public UnetManager() {
        mIsInit = UnetEngineManager.getInstance().hasEngine();
        mEngine = UnetEngineManager.getInstance().getEngine();
        if (mEngine != null || UnetEngineManager.getInstance().getState() == UnetEngineManager.EngineState.FAILED) {
            mIsInit = true;
            return;
        }

        // The listener is registered only when no engine exists yet and startup has not failed, so
        // that a later state change can wake the waiters.
        UnetEngineManager.getInstance().addStateListener(this);
    }

    // Finds the loaded libu3player.so in this process's memory map.
    private String initLegacyApiForApollo() {
        File utestSoDir = null;

        // Each mapped line ends with its path, taken as the text after the last space. The first
        // match wins, and any error leaves the result null.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(".so") == false) {
                    continue;
                }

                int index = line.lastIndexOf(" ");
                File so = new File(line.substring(index + 1));

                if (so.getName().equalsIgnoreCase("libu3player.so")) {
                    utestSoDir = so;
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Log.d(TAG, "u3player:" + (utestSoDir == null ? "not found" : utestSoDir.getAbsolutePath()));

        return utestSoDir != null ? utestSoDir.getAbsolutePath() : null;
    }

    /**
     * Returns at once when ready; otherwise it waits for notifyAll, and an interrupt ends the wait
     * with only a printed trace.
     */
    private void syncWaitEngineInit() {
        Log.d(TAG, "syncWaitEngineInit(isInit:" + mIsInit + ")");

        synchronized (mLock) {
            if (mIsInit) {
                return;
            }

            try {
                mLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Deprecated
    public Request createRequest(String cronetUrl) {
        return new RequestImpl(cronetUrl);
    }

    @Deprecated
    public long getNativeBindCallbackPointer() {
        Log.d(TAG, "getNativeBindCallbackPointer");
        return mEngine == null ? 0 : mEngine.getNativeBindCallbackPointer();
    }

    @Deprecated
    public long getNativePointer() {
        Log.d(TAG, "getNativePointer");
        
        syncWaitEngineInit();

        String path = initLegacyApiForApollo();
        // Returns 0 if the library is not mapped into the process or there is no engine.
        return path == null || mEngine == null ? 0 : mEngine.getNativePointerForLibrary(path);
    }

    @Deprecated
    public long getNetworkHostingServiceNativePointer(String serviceName) {
        Log.d(TAG, "getNetworkHostingServiceNativePointer(" + serviceName + ")");

        syncWaitEngineInit();
        return mEngine == null ? 0 : mEngine.getNetworkHostingServiceNativePointer(serviceName);
    }

    @Deprecated
    public boolean isFeaturesSupported(long features) {
        syncWaitEngineInit();
        return mEngine == null ? false : UNetJni.nativeLegacyUNetManagerIsFeaturesSupported(mEngine.getNativePointer(), features);
    }

    @Override
    public void onEngineStateChange(UnetEngineManager.EngineState state) {
        Log.d(TAG, "onEngineStateChange(" + state + ")");

        switch (state) {
        default:
            return;
        case INITIALIZED:
        case STARTED:
        case FAILED:
            break;
        }

        UnetContext engine = UnetEngineManager.getInstance().getEngine();
        synchronized (mLock) {
            if (mIsInit) {
                return;
            }

            mIsInit = true;
            mEngine = engine;
            mLock.notifyAll();
        }

        Log.d(TAG, "onEngineStateChange(engine:" + mEngine + ")");
    }

    @Deprecated
    public void setDynamicLibraryNotReady() {
        Log.d(TAG, "setDynamicLibraryNotReady(isInit:" + mIsInit + ")");

        synchronized (mLock) {
            if (mIsInit) {
                return;
            }

            mIsInit = true;
            mLock.notifyAll();
        }
    }
}
