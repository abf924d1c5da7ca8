/*
 * Relays the log library's initialization lifecycle to script code. Each LogManager.InitListener
 * callback is logged and forwarded through ESHLogModule.sendEventToJs under the same eventName,
 * with the callback's name as the event type and an optional payload. setInitCallback attaches a
 * native callback and a promise: onInitComplete fulfils the promise, while onInitRepeat and
 * onSoLoadFail reject it. The promise field is cleared once settled, so it settles at most once.
 * The callback stays set and runs on every completion.
 */
package dradelor.sdk.support.log.hlog;

import android.util.Log;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsMap;

import app.log.LogManager;

import app.logging.LogConfig;

public class HLogInitListener implements LogManager.InitListener {
    private static final String TAG = "a";

    private final String eventName;
    private final ESHLogModule module;
    private InitCallback callback;
    private EsPromise promise;

    public HLogInitListener(ESHLogModule module, String eventName) {
        this.module = module;
        this.eventName = eventName;
    }

    @Override
    public void onInitComplete() {
        // The order is native callback, then promise, then script event. A callback that throws
        // stops the rest of this method.
        if (this.callback != null) {
            this.callback.onComplete();
        }
        Log.d(TAG, "onInitComplete");
        if (promise != null) {
            promise.resolve(null);
            promise = null;
        }
        this.module.sendEventToJs(this.eventName, "onInitComplete", null);
    }

    @Override
    public void onGetNetConfigError(int errorCode, String errorMsg) {
        Log.d(TAG, "onGetNetConfigError " + errorMsg);
        EsMap map = new EsMap();
        map.pushInt("errorCode", errorCode);
        map.pushString("errorMessage", errorMsg);
        this.module.sendEventToJs(this.eventName, "onGetNetConfigError", map);
    }

    @Override
    public void onMergeConfigFinish(LogConfig config) {
        Log.d(TAG, "onMergeConfigFinish " + config);
        // config must be non-null, because toString is called on it for the payload. The log line
        // above tolerates null through string concatenation.
        this.module.sendEventToJs(this.eventName, "onMergeConfigFinish", config.toString());
    }

    @Override
    public void onMergeConfigStart() {
        Log.d(TAG, "onMergeConfigStart");
        this.module.sendEventToJs(this.eventName, "onMergeConfigStart", null);
    }

    @Override
    public void onSoLoadFinish(boolean isDynamicSoLib) {
        Log.d(TAG, "onSoLoadFinish 动态so：" + isDynamicSoLib);
        this.module.sendEventToJs(this.eventName, "onSoLoadFinish", isDynamicSoLib);
    }

    @Override
    public void onInitRepeat() {
        Log.d(TAG, "onInitRepeat");
        if (promise != null) {
            promise.reject("onInitRepeat");
            promise = null;
        }
        this.module.sendEventToJs(this.eventName, "onInitRepeat", null);
    }

    @Override
    public void onSoLoadFail(boolean isDynamicSoLib, int errorCode, String errorMsg) {
        Log.d(TAG, "onSoLoadFail 动态so：" + isDynamicSoLib + "，" + errorMsg);
        if (promise != null) {
            promise.reject("onSoLoadFail");
            promise = null;
        }
        EsMap map = new EsMap();
        map.pushBoolean("isDynamic", isDynamicSoLib);
        map.pushInt("errorCode", errorCode);
        map.pushString("errorMessage", errorMsg);
        this.module.sendEventToJs(this.eventName, "onSoLoadFail", map);
    }

    @Override
    public void onSoLoadStart(boolean isDynamicSoLib) {
        Log.d(TAG, "onSoLoadStart 动态so：" + isDynamicSoLib);
        this.module.sendEventToJs(this.eventName, "onSoLoadStart", isDynamicSoLib);
    }

    /**
     * Both fields are overwritten on each call. A pending promise that is replaced here is never
     * settled by this listener.
     */
    public void setInitCallback(InitCallback callback, EsPromise promise) {
        this.callback = callback;
        this.promise = promise;
    }

    public interface InitCallback {
        void onComplete();
    }
}
