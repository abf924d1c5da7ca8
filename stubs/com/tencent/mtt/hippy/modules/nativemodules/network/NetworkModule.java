// Stand-in for the Hippy JS engine: the "network" native module behind JS fetch. It hands each
// request to the engine's HTTP adapter and answers the call's promise with the response map.
package com.tencent.mtt.hippy.modules.nativemodules.network;

import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpRequest;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@HippyNativeModule(name = "network")
public class NetworkModule extends HippyNativeModuleBase {

    public NetworkModule(HippyEngineContext context) {
        super(context);
    }

    /** request: {url, method, headers: {name: value or [values]}, body}. */
    @HippyMethod(name = "fetch")
    public void fetch(HippyMap request, Promise promise) {
        Map<String, Object> headers = new LinkedHashMap<>();
        Object headerMap = request.get("headers");
        if (headerMap instanceof HippyMap) {
            HippyMap map = (HippyMap) headerMap;
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value instanceof HippyArray) {
                    HippyArray array = (HippyArray) value;
                    List<String> values = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        values.add(array.getString(i));
                    }
                    headers.put(key, values);
                } else {
                    headers.put(key, String.valueOf(value));
                }
            }
        }
        Object body = request.get("body");
        HippyHttpRequest httpRequest = new HippyHttpRequest((String) request.get("url"),
                (String) request.get("method"), headers, body == null ? null : body.toString());
        HippyEngine.get().getHttpAdapter().sendRequest(httpRequest, new HttpTaskCallbackImpl(promise));
    }

    public static class HttpTaskCallbackImpl implements HippyHttpAdapter.HttpTaskCallback {

        private final Promise promise;

        public HttpTaskCallbackImpl(Promise promise) {
            this.promise = promise;
        }

        public Promise getPromise() {
            return promise;
        }

        @Override
        public void onTaskSuccess(HippyHttpRequest request, HippyMap response) {
            promise.resolve(response);
        }

        @Override
        public void onTaskFailed(HippyHttpRequest request, Throwable error) {
            promise.reject(error.getMessage());
        }
    }
}
