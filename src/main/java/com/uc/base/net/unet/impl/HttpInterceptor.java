/*
 * Observer pair notified when a request starts and when it finishes with its response.
 */
package com.uc.base.net.unet.impl;

import com.uc.base.net.unet.HttpRequest;
import com.uc.base.net.unet.HttpResponse;

public interface HttpInterceptor {
    void onRequestStarted(HttpRequest request);

    void onRequestFinished(HttpRequest request, HttpResponse response);

}
