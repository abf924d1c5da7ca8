package com.uc.base.net.unet.impl;

import com.alibaba.mbg.unet.internal.UNetJni;
import com.alibaba.mbg.unet.internal.UNetRequestJni;
import com.uc.base.net.unet.HttpRequest;
import com.uc.base.net.unet.RequestConfig;
import com.uc.base.net.unet.RequestFactory;

import java.util.concurrent.Executor;

/**
 * The running native engine: creates requests on it and reaches its native objects. Engine work
 * and request callbacks run on the builder's init thread.
 */
public class UnetContext extends RequestFactory {

    private final UnetEngineManager.UnetEngineBuilder host;
    private final Executor callbackExecutor;

    UnetContext(UnetEngineManager.UnetEngineBuilder host) {
        this.host = host;
        this.callbackExecutor = host::post;
    }

    @Override
    public HttpRequest createRequest(RequestConfig config) {
        return new UnetHttpRequest(config, this);
    }

    public UnetEngineManager.UnetEngineBuilder getHost() {
        return host;
    }

    public Executor getCallbackExecutor() {
        return callbackExecutor;
    }

    public long getNativePointer() {
        return host.getNativeUnet();
    }

    long createNativeRequest(UNetRequestJni requestJni, String url) {
        return UNetJni.nativeCreateUNetRequest(getNativePointer(), requestJni, url);
    }

    public long getNetworkHostingServiceNativePointer(String serviceName) {
        return UNetJni.nativeGetNetworkHostingServiceInstance(getNativePointer(), serviceName);
    }

    public long getNativeBindCallbackPointer() {
        return UNetJni.nativeGetBindCallbackPointer(getNativePointer());
    }

    /**
     * The engine pointer handed to a library that links against the legacy API.
     */
    public long getNativePointerForLibrary(String libraryPath) {
        return UNetJni.nativeLegacyUNetManagerPointer(getNativePointer(), libraryPath);
    }
}
