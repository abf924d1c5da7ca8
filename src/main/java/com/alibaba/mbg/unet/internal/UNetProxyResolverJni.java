/*
 * Lets native code ask a pluggable IProxyResolver for proxy decisions and report proxy
 * authentication challenges. The resolver can be swapped at any time through setProxyResolverImpl.
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.IProxyResolver;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.JNINamespace;

@JNINamespace
public class UNetProxyResolverJni {

    public IProxyResolver getProxyDelegate() {
        return mImpl;
    }

    public void setProxyResolverImpl(IProxyResolver proxyResolver) {
        mImpl = proxyResolver;
    }

    /**
     * Returns 0 to native when no resolver is set; otherwise the resolver's value is passed
     * through unchanged.
     */
    @CalledByNative
    public int resolveProxy(ResolveProxyRequestJni request) {
        int result = 0;
        if (mImpl != null) {
            result = mImpl.resolveProxy(request);
        }
        return result;
    }

    @CalledByNative
    public void onProxyAuthenticationRequired(String authMethod, String hostName, String realm, String[] headerFieldKeys, String[] headerFieldValues) {
        if (mImpl != null) {
            mImpl.onProxyAuthenticationRequired(authMethod, hostName, realm, headerFieldKeys, headerFieldValues);
        }
    }

    private IProxyResolver mImpl;
}
