/*
 * Relays HLog initialization callbacks to the script side. Each callback logs to logcat, then
 * calls module.sendLogSendEvent with the name given at construction, the callback's name and an
 * optional payload. A listener and promise stored through setOnInitCompleteListener are settled by
 * the outcome callbacks: onInitComplete runs the listener and resolves, while onInitRepeat and
 * onSoLoadFail reject. The promise field is cleared after it is settled, so later callbacks cannot
 * settle it twice. The setter must be called before HLog starts initializing, or the promise is
 * never settled.
 */
package dradelor.sdk.support.log.hlog;

import android.util.Log;

import dradelor.sdk.huan.log.HLog;
import dradelor.sdk.huan.log.base.LogConfig;
import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsMap;

public class ESHLogInitListenerProxy implements HLog.InitListener {
    private static final String TAG = ESHLogInitListenerProxy.class.getSimpleName();
    public interface InitCompleteListener {
        void onInitComplete();
    }
    /**
     * Not cleared after use, so it runs on every onInitComplete until it is replaced.
     */
    private InitCompleteListener completeListener;
    private EsPromise promise;
    private final ESHLogModule module;
    private final String name;

    public ESHLogInitListenerProxy(ESHLogModule module, String name) {
        this.module = module;
        this.name = name;
    }


    @Override
    public void onGetNetConfigError(int errorCode, String errorMessage) {
        Log.d(TAG, "onGetNetConfigError " + errorMessage);
        EsMap data = new EsMap();
        data.pushInt("errorCode", errorCode);
        data.pushString("errorMessage", errorMessage);
        module.sendLogSendEvent(name, "onGetNetConfigError", data);
    }

    @Override
    public void onInitComplete() {
        // The listener runs before the promise resolves, so state it sets, such as the module's
        // static init flag, is already in place when the caller continues.
        if (null != completeListener) {
            completeListener.onInitComplete();
        }
        Log.d(TAG, "onInitComplete");
        if (null != promise) {
            promise.resolve(null);
            // Cleared so that a later onInitRepeat or onSoLoadFail cannot also reject the same
            // promise.
            promise = null;
        }
        module.sendLogSendEvent(name, "onInitComplete", null);
    }

    @Override
    public void onInitRepeat() {
        Log.d(TAG, "onInitRepeat");
        if (null != promise) {
            // Rejects only a promise that is still pending; if onInitComplete already resolved it,
            // the field is null and only the event is sent.
            promise.reject("onInitRepeat");
            promise = null;
        }
        module.sendLogSendEvent(name, "onInitRepeat", null);
    }

    @Override
    public void onMergeConfigFinish(LogConfig logConfig) {
        Log.d(TAG, "onMergeConfigFinish " + logConfig);
        module.sendLogSendEvent(name, "onMergeConfigFinish", logConfig.toString());
    }

    @Override
    public void onMergeConfigStart() {
        Log.d(TAG, "onMergeConfigStart");
        module.sendLogSendEvent(name, "onMergeConfigStart", null);
    }

    @Override
    public void onSoLoadFail(boolean isDynamic, int errorCode, String errorMessage) {
        Log.d(TAG, "onSoLoadFail 动态so：" + isDynamic + "，" + errorMessage);
        if (null != promise) {
            promise.reject("onSoLoadFail");
            promise = null;
        }
        EsMap data = new EsMap();
        data.pushBoolean("isDynamic", isDynamic);
        data.pushInt("errorCode", errorCode);
        data.pushString("errorMessage", errorMessage);
        module.sendLogSendEvent(name, "onSoLoadFail", data);
    }

    @Override
    public void onSoLoadFinish(boolean isDynamic) {
        Log.d(TAG, "onSoLoadFinish 动态so：" + isDynamic);
        module.sendLogSendEvent(name, "onSoLoadFinish", isDynamic);
    }

    @Override
    public void onSoLoadStart(boolean isDynamic) {
        Log.d(TAG, "onSoLoadStart 动态so：" + isDynamic);
        module.sendLogSendEvent(name, "onSoLoadStart", isDynamic);
    }

    /**
     * Replaces both the listener and the promise. Passing a null promise means no outcome callback
     * settles anything; only events are sent.
     */
    public void setOnInitCompleteListener(InitCompleteListener listener, EsPromise promise) {
        this.completeListener = listener;
        this.promise = promise;
    }
}
