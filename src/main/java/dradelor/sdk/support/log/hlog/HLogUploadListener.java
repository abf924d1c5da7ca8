/*
 * Relays log upload and detection progress from LogManager.SendListener to script code. Each
 * callback is logged and forwarded through ESHLogModule.sendEventToJs under one eventName, with
 * the callback name as the event type and a number, string or EsMap as payload. Detection feeds
 * back into the module: a successful detect that needs an upload triggers uploadOldLogFiles for
 * the reported dates. Per-item callbacks carry the item index so script can match progress,
 * failures and completions to individual items.
 */
package dradelor.sdk.support.log.hlog;

import android.util.Log;

import dradelor.sdk.support.args.EsMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;

import app.log.LogManager;

public class HLogUploadListener implements LogManager.SendListener {
    private static final String TAG = "b";

    private final String eventName;
    private final ESHLogModule module;

    public HLogUploadListener(ESHLogModule module, String eventName) {
        this.module = module;
        this.eventName = eventName;
    }

    @Override
    public void onSendStart(ArrayList<String> list) {
        // list must be non-null. Script receives it as its toString text, not as an array.
        Log.d(TAG, this.eventName + " upLoad onSendStart " + list.toString());
        this.module.sendEventToJs(this.eventName, "onSendStart", list.toString());
    }

    @Override
    public void onSendComplete() {
        Log.d(TAG, this.eventName + " upLoad onSendComplete");
        this.module.sendEventToJs(this.eventName, "onSendComplete", null);
    }

    @Override
    public void onSendFail(int errCode, String errMsg) {
        Log.d(TAG, this.eventName + String.format(" upLoad onSendFail %d %s", errCode, errMsg));
        EsMap map = new EsMap();
        map.pushInt("errCode", errCode);
        map.pushString("errMsg", errMsg);
        this.module.sendEventToJs(this.eventName, "onSendFail", map);
    }

    @Override
    public void onSendCancel() {
        Log.d(TAG, this.eventName + " upLoad onSendCancel");
        this.module.sendEventToJs(this.eventName, "onSendCancel", null);
    }

    @Override
    public void onItemSuccess(int index) {
        Log.d(TAG, this.eventName + String.format("upLoad onItemSuccess %d", index));
        module.sendEventToJs(this.eventName, "onItemSuccess", index);
    }

    @Override
    public void onCancelFail(int errCode, String errMsg) {
        Log.d(TAG, this.eventName + String.format(" upLoad onCancelFail %d %s", errCode, errMsg));
        EsMap map = new EsMap();
        map.pushInt("errCode", errCode);
        map.pushString("errMsg", errMsg);
        this.module.sendEventToJs(this.eventName, "onCancelFail", map);
    }

    @Override
    public void onCancelSuccess() {
        Log.d(TAG, this.eventName + " upLoad onCancelSuccess");
        module.sendEventToJs(this.eventName, "onCancelSuccess", null);
    }

    @Override
    public void onDetectError(int errCode, String errMsg) {
        // Unlike the upload callbacks, this log line omits eventName, though the event is still
        // sent under it.
        Log.d(TAG, String.format("detectTask onDetectError %d %s", errCode, errMsg));
        EsMap map = new EsMap();
        map.pushInt("errCode", errCode);
        map.pushString("errMsg", errMsg);
        this.module.sendEventToJs(this.eventName, "onDetectError", map);
    }

    @Override
    public void onDetectSuccess(boolean needUpLoad, String[] unUploadSuccessTimes) {
        Log.d(TAG, this.eventName + " detectTask onDetectSuccess " + (needUpLoad ? "命中：" : "没有命中：") + Arrays.toString(unUploadSuccessTimes));
        EsMap map = new EsMap();
        map.pushBoolean("needUpLoad", needUpLoad);
        // The dates go to script as one Arrays.toString string; a null array becomes the text
        // null.
        map.pushString("dates", Arrays.toString(unUploadSuccessTimes));
        this.module.sendEventToJs(this.eventName, "onDetectSuccess", map);
        // Re-upload runs only when detection hit, the array is present and module.hasXLog() is
        // true. Otherwise detection ends with the event.
        if (needUpLoad && unUploadSuccessTimes != null && this.module.hasXLog()) {
            this.module.uploadOldLogFiles(unUploadSuccessTimes);
        }
    }

    @Override
    public void onItemProgress(int itemIndex, long current, long total) {
        // total must be non-zero: the long division in this log message throws ArithmeticException
        // before any event is sent. The logged percent truncates, e.g. current 2 with total 3
        // gives 66.
        Log.d(TAG, this.eventName + String.format(" upLoad onItemProgress index %d %d %d 百分比 %d", itemIndex, current, total, current * 100 / total));
        EsMap map = new EsMap();
        map.pushInt("index", itemIndex);
        // percent is a fraction from 0 to 1, not 0 to 100. It is rounded half-up to two places
        // from the double's decimal string: 2 of 3 gives 0.6666666666666666, then 0.67; 1 of 8
        // gives 0.125, then 0.13.
        map.pushDouble("percent", new BigDecimal(Double.toString((double) current / total)).setScale(2, RoundingMode.HALF_UP).doubleValue());
        this.module.sendEventToJs(this.eventName, "onItemProgress", map);
    }


    @Override
    public void onItemFail(int itemIndex, int httpCode, String errMsg) {
        Log.d(TAG, this.eventName + String.format(" upLoad onItemFail %d %d %s", itemIndex, httpCode, errMsg));
        EsMap map = new EsMap();
        map.pushInt("index", itemIndex);
        // The HTTP status goes out under errorCode and the message under errorMessage, unlike the
        // errCode and errMsg keys used by onSendFail and onCancelFail.
        map.pushInt("errorCode", httpCode);
        map.pushString("errorMessage", errMsg);
        this.module.sendEventToJs(this.eventName, "onItemFail", map);
    }

    @Override
    public void onItemPostSuccess(int itemIndex) {
        Log.d(TAG, this.eventName + String.format(" upLoad onItemPostSuccess %d", itemIndex));
        this.module.sendEventToJs(this.eventName, "onItemPostSuccess", itemIndex);
    }

    @Override
    public void onItemPostFail(int itemIndex) {
        Log.d(TAG, this.eventName + String.format(" upLoad onItemPostFail %d", itemIndex));
        this.module.sendEventToJs(this.eventName, "onItemPostFail", itemIndex);
    }

    @Override
    public void onItemSendStart(int itemIndex, String logFilePath) {
        Log.d(TAG, this.eventName + String.format(" upLoad onItemSendStart %d %s", itemIndex, logFilePath));
        EsMap map = new EsMap();
        map.pushInt("index", itemIndex);
        map.pushString("path", logFilePath);
        this.module.sendEventToJs(this.eventName, "onItemSendStart", map);
    }
}
