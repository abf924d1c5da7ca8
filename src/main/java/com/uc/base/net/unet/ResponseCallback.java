package com.uc.base.net.unet;

/**
 * Events of one request, delivered on the request's handler when one is set, else on the thread
 * that produced them.
 */
public interface ResponseCallback {
    void onResponseStart(HttpRequest request, HttpResponse response);

    /**
     * Returning true takes the redirect over: the engine does not follow it.
     */
    boolean onRedirect(HttpRequest request, String url);

    void onBodyReceived(HttpRequest request, HttpResponse response);

    void onFailure(HttpRequest request, HttpException e);

    void onCancel(HttpRequest request);
}
