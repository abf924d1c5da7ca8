/*
 * HttpResponse with no added state; each UnetHttpRequest creates and fills one.
 */
package com.uc.base.net.unet.impl;

import com.uc.base.net.unet.HttpResponse;

public class UnetHttpResponse extends HttpResponse {

    public UnetHttpResponse() {
    }

}
