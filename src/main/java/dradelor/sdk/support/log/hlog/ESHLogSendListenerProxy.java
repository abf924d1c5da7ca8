/*
 * Relays HLog upload and salvage-detection callbacks to the script side. Each callback logs to
 * logcat and forwards a payload through module.sendLogSendEvent under the name this proxy was
 * given. The module creates two instances: one for current logs and one for old XLog uploads.
 * Apart from forwarding, onDetectSuccess has one extra effect: it starts an old XLog upload for
 * the detected dates when XLog is present. Payload keys are not uniform: item failures use
 * errorCode and errorMessage, while the other error callbacks use errCode and errMsg.
 */
package dradelor.sdk.support.log.hlog;

import android.util.Log;

import dradelor.sdk.huan.log.HLog;
import dradelor.sdk.support.args.EsMap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;

public class ESHLogSendListenerProxy implements HLog.SendListener {

    private static final String TAG = ESHLogSendListenerProxy.class.getSimpleName();
    private final ESHLogModule module;
    private final String name;

    public ESHLogSendListenerProxy(ESHLogModule module, String name) {
        this.module = module;
        this.name = name;
    }

    @Override
    public void onCancelFail(int errCode, String errMsg) {
        Log.d(TAG, name + String.format(" upLoad onCancelFail %d %s", errCode, errMsg));
        EsMap data = new EsMap();
        data.pushInt("errCode", errCode);
        data.pushString("errMsg", errMsg);
        module.sendLogSendEvent(name, "onCancelFail", data);
    }

    @Override
    public void onCancelSuccess() {
        Log.d(TAG, name + " upLoad onCancelSuccess");
        module.sendLogSendEvent(name, "onCancelSuccess", null);
    }

    @Override
    public void onDetectError(int errCode, String errMsg) {
        Log.d(TAG, String.format("detectTask onDetectError %d %s", errCode, errMsg));
        EsMap data = new EsMap();
        data.pushInt("errCode", errCode);
        data.pushString("errMsg", errMsg);
        module.sendLogSendEvent(name, "onDetectError", data);
    }

    @Override
    public void onDetectSuccess(boolean needUpLoad, String[] dates) {
        Log.d(TAG, name + " detectTask onDetectSuccess " + (needUpLoad ? "命中：" : "没有命中：") + Arrays.toString(dates));
        EsMap data = new EsMap();
        data.pushBoolean("needUpLoad", needUpLoad);
        // The dates go out as one string rather than an array, for example "[a, b]", or "null"
        // when dates is null.
        data.pushString("dates", Arrays.toString(dates));
        module.sendLogSendEvent(name, "onDetectSuccess", data);
        // Only the old XLog upload is started here, through the module's oldSendListener. The
        // upload of current HLog files is not triggered by this callback.
        if (needUpLoad) {
            if (null != dates) {
                if (module.isHaveXLog()) {
                    module.upLoadOldXLog(dates);
                }
            }
        }
    }


    @Override
    public void onItemFail(int index, int errCode, String errMsg) {
        Log.d(TAG, name + String.format(" upLoad onItemFail %d %d %s", index, errCode, errMsg));
        EsMap data = new EsMap();
        data.pushInt("index", index);
        // These keys differ from the errCode and errMsg used by the other error events.
        data.pushInt("errorCode", errCode);
        data.pushString("errorMessage", errMsg);
        module.sendLogSendEvent(name, "onItemFail", data);
    }

    @Override
    public void onItemPostFail(int index) {
        Log.d(TAG, name + String.format(" upLoad onItemPostFail %d", index));
        // The bare index is sent as data, not wrapped in a map.
        module.sendLogSendEvent(name, "onItemPostFail", index);
    }

    @Override
    public void onItemPostSuccess(int index) {
        Log.d(TAG, name + String.format(" upLoad onItemPostSuccess %d", index));
        module.sendLogSendEvent(name, "onItemPostSuccess", index);
    }

    @Override
    public void onItemProgress(int index, long cur, long total) {
        // The logged percentage uses long integer division. With cur 50 and total 200, 50 / 200 is
        // 0, so the log shows 0 until cur reaches total.
        Log.d(TAG, name + String.format(" upLoad onItemProgress index %d %d %d 百分比 %d", index, cur, total, cur / total * 100));
        EsMap data = new EsMap();
        data.pushInt("index", index);
        // Sends a fraction between 0 and 1, rounded half-up to two places through its decimal
        // string. For example, cur 1 and total 8 gives 0.125, which becomes 0.13; cur 1 and total
        // 3 gives 0.33.
        data.pushDouble("percent", new BigDecimal(Double.toString(cur / (total * 1.0))).setScale(2, RoundingMode.HALF_UP).doubleValue());
        module.sendLogSendEvent(name, "onItemProgress", data);
    }

    @Override
    public void onItemSendStart(int index, String filePath) {
        Log.d(TAG, name + String.format(" upLoad onItemSendStart %d %s", index, filePath));
        EsMap data = new EsMap();
        data.pushInt("index", index);
        data.pushString("path", filePath);
        module.sendLogSendEvent(name, "onItemSendStart", data);
    }

    @Override
    public void onItemSuccess(int index) {
        Log.d(TAG, name + String.format("upLoad onItemSuccess %d", index));
        module.sendLogSendEvent(name, "onItemSuccess", index);
    }

    @Override
    public void onSendCancel() {
        Log.d(TAG, name + " upLoad onSendCancel");
        module.sendLogSendEvent(name, "onSendCancel", null);
    }

    @Override
    public void onSendComplete() {
        Log.d(TAG, name + " upLoad onSendComplete");
        module.sendLogSendEvent(name, "onSendComplete", null);
    }

    @Override
    public void onSendFail(int errCode, String errMsg) {
        Log.d(TAG, name + String.format(" upLoad onSendFail %d %s", errCode, errMsg));
        EsMap data = new EsMap();
        data.pushInt("errCode", errCode);
        data.pushString("errMsg", errMsg);
        module.sendLogSendEvent(name, "onSendFail", data);
    }

    @Override
    public void onSendStart(ArrayList<String> arrayList) {
        Log.d(TAG, name + " upLoad onSendStart " + arrayList.toString());
        // The file list is flattened to a single string, such as "[p1, p2]", before it is sent.
        module.sendLogSendEvent(name, "onSendStart", arrayList.toString());
    }
}
