/*
 * Wraps a native probe handle kept in mProbeInstance. create builds an instance only if a global
 * feature option allows it and the SDK initializes. Callers set a data source (path and optional
 * headers, also cached for probeAsync), may set options, then call probeAsync. The native side
 * reports back through the two @Keep callbacks, which repost to a main-looper handler so the
 * listeners run on the main thread. release clears the listeners and zeroes the handle, after
 * which every native call is skipped.
 */
package com.MelvaLor.Apollo.probe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.MelvaLor.Apollo.ApolloSDK;
import com.MelvaLor.Apollo.MediaPlayer;
import com.MelvaLor.Apollo.annotations.Keep;
import com.MelvaLor.Apollo.annotations.NonNull;
import com.MelvaLor.Apollo.annotations.Nullable;
import com.MelvaLor.Apollo.util.ApolloLog;

import java.util.HashMap;
import java.util.Map;

public class ApolloProbe {
    public static final int PROBE_IDLE = -1;
    public static final int PROBE_IN_PROCESS = 0;
    public static final int PROBE_ERROR = 1;
    public static final int PROBE_OPERATOR_ERROR = 2;
    public static final int PROBE_SUCCESS = 3;
    public static final int PROBE_TIMEOUT = 4;

    private static final String TAG = "ApolloProbe";

    /**
     * A value of 0 means the handle was never created or has been released. isProbeInstanceValid
     * checks this before every native call.
     */
    private long mProbeInstance;

    private String mPath;
    private Map<String, String> mHeaders;
    private OnInfoListener mInfoListener = null;
    private IVideoStatistic mStatisticListener = null;

    private Handler mHandler;

    private ApolloProbe(@NonNull Context context) {
        try {
            // If the native library cannot be linked, the error is logged and the handle stays 0.
            // The object is still built, but its methods then do nothing or return false or null.
            mProbeInstance = _nativeCreateInstance(context);
        } catch (UnsatisfiedLinkError ignored) {
            ApolloLog.e(TAG, "UnsatisfiedLinkError calling ApolloProbe");
        }

        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null when probing is not enabled or SDK initialization fails, so callers must check
     * the result.
     */
    public static ApolloProbe create(@NonNull Context context) {
        if (!isSupport()) {
            return null;
        }

        if (!ApolloSDK.initialize(context)) {
            return null;
        }

        return new ApolloProbe(context);
    }

    // probing is available only when the global option enables it
    public static boolean isSupport() {
        // Only the exact string "1" enables probing; null or any other value disables it.
        return "1".equals(MediaPlayer.getGlobalOption("ro.global.feature.only_for_probe"));
    }

    // method _nativeXxx

    private native long _nativeCreateInstance(Context context);

    private native boolean _nativeProbe(long probeInstance, String path, Map<String, String> headers, boolean probeAsync);

    private native boolean _nativeSetOption(long probeInstance, String name, String value);

    private native boolean _nativeStop(long probeInstance);

    private native boolean _nativeRelease(long probeInstance);

    private native boolean _nativeSetDataSource(long probeInstance, String path, Map<String, String> headers);

    private native HashMap<String, String> _nativeGetServerProbeInfo(long probeInstance);

    private boolean isProbeInstanceValid() {
        if (mProbeInstance == 0) {
            ApolloLog.w(TAG, "mProbeInstance is null");
            return false;
        }

        return true;
    }

    // native callbacks, dispatched to the main thread

    @Keep
    private void nativeCallbackOnInfo(final int arg1,
                                      final int arg2,
                                      final long arg3,
                                      final String arg4,
                                      final HashMap<String, String> arg5) {
        // The listener is read when the runnable runs, not when it is posted. A listener cleared
        // by release in between is therefore not called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInfoListener != null) {
                    mInfoListener.onInfo(ApolloProbe.this, arg1, arg2, arg3, arg4, arg5);
                }
            }
        });
    }

    @Keep
    private void nativeCallbackOnUpload(final HashMap<String, String> arg1) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStatisticListener != null) {
                    mStatisticListener.upload(ApolloProbe.this, arg1);
                }
            }
        });
    }

    // method public interface
    @Nullable
    public ProbeInfo getServerProbeInfo() {
        if (!isProbeInstanceValid()) {
            return null;
        }

        HashMap<String, String> map = null;
        try {
            map = _nativeGetServerProbeInfo(mProbeInstance);
        } catch (UnsatisfiedLinkError ignored) {
            ApolloLog.e(TAG, "UnsatisfiedLinkError calling getServerProbeInfo");
        }

        // Returns null when the handle is invalid, the native call cannot be linked, or it returns
        // no map.
        return map != null ? ProbeInfo.mapToProbeInfo(map) : null;
    }

    public boolean  probeAsync() {
        if (!isProbeInstanceValid()) {
            return false;
        }

        try {
            // Uses the path and headers cached by the last setDataSource call, so that call should
            // come first. mHeaders keeps whatever the two-argument overload last stored, because
            // the one-argument overload does not change it.
            return _nativeProbe(mProbeInstance, mPath, mHeaders, true);
        } catch (UnsatisfiedLinkError ignored) {
            ApolloLog.e(TAG, "UnsatisfiedLinkError calling probeAsync");
        }

        return false;
    }

    public void release() {
        // The listeners are cleared first, so callbacks already queued on the handler find null
        // and do nothing.
        mInfoListener = null;
        mStatisticListener = null;

        if (isProbeInstanceValid()) {
            try {
                _nativeRelease(mProbeInstance);
            } catch (UnsatisfiedLinkError ignored) {
                ApolloLog.e(TAG, "UnsatisfiedLinkError calling release");
            }

            // Zeroing the handle makes a repeated release, and any later call, skip the native
            // side.
            mProbeInstance = 0;
        }
    }

    public void setDataSource(@NonNull String path) {
        // An empty path is rejected before anything is cached; a null path throws here.
        if (path.isEmpty()) {
            ApolloLog.w(TAG, "setDataSource path is empty");
            return;
        }
        // The path is cached even when the handle is invalid.
        mPath = path;

        if (!isProbeInstanceValid()) {
            return;
        }

        try {
            _nativeSetDataSource(mProbeInstance, path, null);
        } catch (UnsatisfiedLinkError ignored) {
            ApolloLog.e(TAG, "UnsatisfiedLinkError while setting the data source for path");
        }
    }

    public void setDataSource(@NonNull String path, Map<String, String> headers) {
        if (path.isEmpty()) {
            ApolloLog.w(TAG, "setDataSource path is empty");
            return;
        }
        mPath = path;
        mHeaders = headers;

        if (!isProbeInstanceValid()) {
            return;
        }

        try {
            _nativeSetDataSource(mProbeInstance, path, headers);
        } catch (UnsatisfiedLinkError ignored) {
            ApolloLog.e(TAG, "UnsatisfiedLinkError while setting the data source for path and header");
        }
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
    }

    public void setOnStatisticsListener(IVideoStatistic listener) {
        mStatisticListener = listener;
    }

    public void setOption(String key, String value) {
        if (!isProbeInstanceValid()) {
            return;
        }

        try {
            // The boolean result of the native call is discarded, so callers cannot tell whether
            // the option was accepted.
            _nativeSetOption(mProbeInstance, key, value);
        } catch (UnsatisfiedLinkError ignored) {
            ApolloLog.e(TAG, "UnsatisfiedLinkError calling getServerProbeInfo");
        }
    }

    public void stop() {
        if (!isProbeInstanceValid()) {
            return;
        }

        try {
            _nativeStop(mProbeInstance);
        } catch (UnsatisfiedLinkError ignored) {
            ApolloLog.e(TAG, "UnsatisfiedLinkError calling stop");
        }
    }

    @Keep
    public interface OnInfoListener {
        boolean onInfo(ApolloProbe probe, int what, int extra1, long extra2, String extra3, HashMap<String, String> extra4);
    }

    public interface IVideoStatistic {
        boolean upload(ApolloProbe probe, HashMap<String, String> arg);
    }
}
