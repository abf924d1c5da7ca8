/*
 * Base for factories that build an HttpRequest from a RequestConfig.
 */
package com.uc.base.net.unet;

public abstract class RequestFactory {
    public abstract HttpRequest createRequest(RequestConfig config);
}
