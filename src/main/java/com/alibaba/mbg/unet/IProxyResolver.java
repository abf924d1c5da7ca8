package com.alibaba.mbg.unet;

import com.alibaba.mbg.unet.internal.ResolveProxyRequestJni;

/**
 * Decides the proxy of native requests.
 */
@Api
public interface IProxyResolver {
    /**
     * Sets the proxy on the request (setProxy) and completes it (resolveProxyComplete); the
     * result goes back to native code.
     */
    int resolveProxy(ResolveProxyRequestJni request);

    /**
     * Header keys and values are parallel arrays.
     */
    void onProxyAuthenticationRequired(String authMethod, String hostName, String realm,
                                       String[] headerFieldKeys, String[] headerFieldValues);
}
