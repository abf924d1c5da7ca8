/*
 * Static JNI bridge between Java callers and a native networking engine. nativeCreateUNet returns
 * a native handle, and every other engine native here takes it as uNetPtr. nativeCreateUNetRequest
 * returns the per-request handle that UNetRequestJni's natives use. Results come back through the
 * @CalledByNative statics in two ways: per-call answers go to the callback object that native
 * passes back, while engine-wide events such as logs, DNS results, network quality, request stats
 * and Java exceptions go to the single static delegate. onPostInit and onPostStart run a Runnable
 * handed back from native, and skip a null one.
 */
package com.alibaba.mbg.unet.internal;

import android.text.TextUtils;

import com.alibaba.mbg.unet.Api;

import java.util.ArrayList;
import java.util.List;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.JNINamespace;
import unet.org.chromium.base.annotations.NativeClassQualifiedName;

@Api
@JNINamespace
public class UNetJni {

    @Api
    public interface IntranetDetectionCallback {
        void onComplete(boolean isIntranet);
    }

    @Api
    public interface MissileUserInfoCallback {
        void onComplete(String userInfo);
    }

    @Api
    public interface QueryHostAddressCallback {
        void onHostAddressesQueried(String host, String jsonEncodedData, int status);
    }

    @Api
    public interface Delegate {
        void onUnetHttpDnsResolved(String host, List<String> resultStringList, int status);
        void onUnetLogMessage(String tag, String message);
        void onUnetUserLog(int level, String tag, String message);
        void onNqeInfo(String host, int httpRttMs, int transportRttMs, int downlinkKbps);
        void onJavaExceptionOccured(String message);
        void onRequestStat(UNetRequestStatJni state);
    }

    /**
     * Native log levels on a scale that starts at -1 for verbose. They are not interchangeable
     * with UserLogLevel, where info is 1 rather than 0 and there is no warning or fatal level.
     */
    public static class LogLevel {
        public static final int LOG_VERBOSE = -1;
        public static final int LOG_INFO = 0;
        public static final int LOG_WARNING = 1;
        public static final int LOG_ERROR = 2;
        public static final int LOG_FATAL = 3;
    }

    public static class UserLogLevel {
        public static final int LOG_VERBOSE = 0;
        public static final int LOG_INFO = 1;
        public static final int LOG_ERROR = 2;
    }

    /**
     * Replaces the one process-wide delegate shared by all engine-wide callbacks. Passing null
     * makes those callbacks drop their events, except request stats, which are then freed at once.
     */
    public static void setDelegate(Delegate delegate) {
        sDelegate = delegate;
    }

    /**
     * Creates the native engine and returns its handle, which is the uNetPtr that every other
     * engine native in this class expects.
     */
    @NativeClassQualifiedName
    public static native long nativeCreateUNet(int uNetObserverPassthroughStub);

    @NativeClassQualifiedName
    public static native void nativeInitUNet(long uNetPtr, UNetProxyResolverJni proxyResolverJni, Runnable postCallback);

    @NativeClassQualifiedName
    public static native void nativeAddPreconnection(long uNetPtr, String url, int count, boolean skipConnectionStatusCheck);

    @NativeClassQualifiedName
    public static native void nativeClearHostCache(long uNetPtr);

    @NativeClassQualifiedName
    public static native void nativeClearHttpCache(long uNetPtr);

    @NativeClassQualifiedName
    public static native void nativeClearIdleConnections(long uNetPtr);

    @NativeClassQualifiedName
    public static native void nativeAddCustomDnsOverHttpsHost(long uNetPtr, String host);

    @NativeClassQualifiedName
    public static native void nativeRemoveCustomDnsOverHttpsHost(long uNetPtr, String host);

    @NativeClassQualifiedName
    public static native void nativeAddPreResolveDns(long uNetPtr, String requestUrl, String traceId);

    @NativeClassQualifiedName
    public static native void nativeClearMissileAccessRule(long uNetPtr);

    @NativeClassQualifiedName
    public static native void nativeClearHttpCookie(long uNetPtr);

    @NativeClassQualifiedName
    public static native void nativeClearMissileHostAccessRule(long uNetPtr, String host);

    @NativeClassQualifiedName
    public static native void nativeOnRenderEngineLoaded(long uNetPtr, int eventType, String traceId);

    @NativeClassQualifiedName
    public static native void nativeDiagnostic(long uNetPtr, UNetDiagnosticJni.UNetDiagnosticHandler uNetDiagnosticHandler);

    @NativeClassQualifiedName
    public static native void nativeIntranetDetection(long uNetPtr, IntranetDetectionCallback intranetDetectionCallback);

    @NativeClassQualifiedName
    public static native void nativeQueryHostAddresses(long uNetPtr, QueryHostAddressCallback queryHostAddressCallback, String host);

    @NativeClassQualifiedName
    public static native String nativeGetVersion(long uNetPtr);

    @NativeClassQualifiedName
    public static native void nativeStartUNet(long uNetPtr, Runnable postCallback);

    @NativeClassQualifiedName
    public static native RmbManagerJni nativeGetRmbManagerJni(long uNetPtr);

    @NativeClassQualifiedName
    public static native void nativeFlushStatLogsSamplingMissed(long uNetPtr, String sample);

    @NativeClassQualifiedName
    public static native void nativeSetMaxSocketCount(long uNetPtr, int max, int listenBacklog);

    @NativeClassQualifiedName
    public static native void nativeMissileSetDomainUserInfo(long uNetPtr, String userInfo, String domain);

    @NativeClassQualifiedName
    public static native void nativeMissileSetGlobalUserInfo(long uNetPtr, String userInfo);

    @NativeClassQualifiedName
    public static native void nativeMissileGetDomainUserInfo(long uNetPtr, String domain, MissileUserInfoCallback callback);

    @NativeClassQualifiedName
    public static native void nativeMissileGetGlobalUserInfo(long uNetPtr, MissileUserInfoCallback callback);

    @NativeClassQualifiedName
    public static native int nativeGetLogLevel(long uNetPtr);

    @NativeClassQualifiedName
    public static native void nativeSetLogLevel(long uNetPtr, int logLevel);

    @NativeClassQualifiedName
    public static native String nativeGetNetworkHostingServiceVersion(long uNetPtr);

    @NativeClassQualifiedName
    public static native void nativeUpdateNqeInfo(long uNetPtr);

    @NativeClassQualifiedName
    public static native long nativeGetNetworkHostingServiceInstance(long uNetPtr, String flags);

    @NativeClassQualifiedName
    public static native long nativeCreateUNetRequest(long uNetPtr, UNetRequestJni callback, String url);

    @NativeClassQualifiedName
    public static native long nativeGetBindCallbackPointer(long uNetPtr);

    @NativeClassQualifiedName
    public static native boolean nativeLegacyUNetManagerIsFeaturesSupported(long uNetPtr, long uNetPointer);

    @NativeClassQualifiedName
    public static native long nativeLegacyUNetManagerPointer(long uNetPtr, String libraryName);

    @NativeClassQualifiedName
    public static native void nativeSetEnableCryptDelegate(long uNetPtr, boolean enable);

    /**
     * Passes the query result to the callback native hands back. There is no null check here, so
     * that callback must be non-null, and the same holds for the two per-call callbacks below.
     */
    @CalledByNative
    public static void onHostAddressQueried(QueryHostAddressCallback callback, String host, String result, int status) {
        callback.onHostAddressesQueried(host, result, status);
    }

    @CalledByNative
    public static void onIntranetDetection(IntranetDetectionCallback callback, boolean isIntranet) {
        callback.onComplete(isIntranet);
    }

    @CalledByNative
    public static void onMissileUserInfo(MissileUserInfoCallback callback, String userInfo) {
        callback.onComplete(userInfo);
    }

    /**
     * Network-quality figures reach the delegate unchanged, but tcpRttMs lands in the delegate's
     * transportRttMs parameter and downstreamThroughputKbps lands in downlinkKbps.
     */
    @CalledByNative
    public static void onNqeInfo(String host, int httpRttMs, int tcpRttMs, int downstreamThroughputKbps) {
        if (sDelegate != null) {
            sDelegate.onNqeInfo(host, httpRttMs, tcpRttMs, downstreamThroughputKbps);
        }
    }

    /**
     * With a delegate set, the stat is handed over without being released here, so freeing the
     * native record falls to the delegate through release().
     */
    @CalledByNative
    public static void onRequestStat(UNetRequestStatJni stat) {
        if (sDelegate != null) {
            sDelegate.onRequestStat(stat);
        }
        else {
            // Nobody takes ownership, so free the native stat right away.
            stat.release();
        }
    }

    @CalledByNative
    public static void onPostInit(Runnable task) {
        if (task != null) {
            task.run();
        }
    }

    @CalledByNative
    public static void onPostStart(Runnable task) {
        if (task != null) {
            task.run();
        }
    }

    /**
     * The first string, named level, is passed as the delegate's tag argument. With no delegate
     * the message is dropped.
     */
    @CalledByNative
    static void onLogMessage(String level, String message) {
        if (sDelegate != null) {
            sDelegate.onUnetLogMessage(level, message);
        }
    }

    @CalledByNative
    public static void onUserLog(int level, String tag, String message) {
        if (sDelegate != null) {
            sDelegate.onUnetUserLog(level, tag, message);
        }
    }

    @CalledByNative
    static void onHttpDnsResolved(String host, String jsonEncodedData, int status) {
        if (sDelegate != null) {
            ArrayList<String> results = new ArrayList<>();
            String[] rawResults = jsonEncodedData.split(",");
            if (rawResults != null) {
                for (String result : rawResults) {
                    if (!TextUtils.isEmpty(result)) {
                        results.add(result);
                    }
                }
            }
            sDelegate.onUnetHttpDnsResolved(host, results, status);
        }
    }

    @CalledByNative
    static void onJavaExceptionOccured(String message) {
        if (sDelegate != null) {
            sDelegate.onJavaExceptionOccured(message);
        }
    }

    /**
     * Shared by all engine-wide callbacks, and null until setDelegate is called.
     */
    private static Delegate sDelegate;
}
