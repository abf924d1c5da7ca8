// Stand-in for the Hippy JS engine: the engine's HTTP client for JS fetch calls.
package com.tencent.mtt.hippy.adapter.http;

import com.tencent.mtt.hippy.common.HippyMap;

public interface HippyHttpAdapter {

    void sendRequest(HippyHttpRequest request, HttpTaskCallback callback);

    void destroyIfNeed();

    /** The outcome of one request: a response map (statusCode, statusLine, respHeaders, respBody) or a failure. */
    interface HttpTaskCallback {
        void onTaskSuccess(HippyHttpRequest request, HippyMap response);

        void onTaskFailed(HippyHttpRequest request, Throwable error);
    }
}
