/*
 * Exposes HLog logging, log upload and salvage-task detection as an ES module, and adds XLog files
 * when the app has them. init must run first: it stores the context, checks for XLog and creates
 * three listener proxies that all report back through sendLogSendEvent under the names
 * onLogSendEvent, onOldLogSendEvent and onInitEvent. initLog uses that context and the init proxy.
 * When initialization completes, it sets the static init flag, schedules cleanup of old XLog files
 * and starts task detection. File queries and uploads list HLog files first, then XLog files when
 * haveXLog is set.
 */
package dradelor.sdk.support.log.hlog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mars.xlog.XLogUtil;

import dradelor.sdk.huan.log.HLog;
import dradelor.sdk.huan.log.base.LogConfig;
import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.IEsInfo;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.module.IEsModule;

import java.io.File;

public class ESHLogModule implements IEsModule, IEsInfo {
    private static final String TAG = ESHLogModule.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of the module. It is set only through setHLogInit,
     * which initLog's completion listener calls, and it is read by isHLogInit.
     */
    private static boolean isInit = false;

    public static void setHLogInit(boolean isInit) {
        ESHLogModule.isInit = isInit;
    }

    private Context context;
    private boolean haveXLog = false;
    private ESHLogSendListenerProxy oldSendListener;
    private ESHLogSendListenerProxy sendListener;
    private ESHLogInitListenerProxy initListenerProxy;
    /**
     * Remembers the id this instance passed to HLog, so destroy can tell whether HLog still holds
     * it.
     */
    private String uid = "";


    /**
     * Resolves true only for the exact string "isHLogInit". Any other non-empty name resolves
     * false, and null or empty rejects.
     */
    public void checkMethod(String method, EsPromise promise) {
        Log.d(TAG, "checkMethod " + method);
        if (TextUtils.isEmpty(method)) {
            promise.reject("method is empty");
            return;
        }
        if ("isHLogInit".equals(method)) {
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    public void d(String tag, String msg) {
        HLog.d(tag, msg);
    }

    @Override
    public void destroy() {
        // Clears the shared HLog user id only if it still equals the one set here, so an id set
        // elsewhere afterwards is kept. An empty uid means setUserId was never called, and nothing
        // changes.
        if (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, HLog.getUserId())) {
            HLog.setUserId("");
        }
    }

    public void detectTask() {
        // Results arrive on sendListener and are emitted as onLogSendEvent. A hit there may start
        // an old XLog upload.
        HLog.detectSalvageTask(true, sendListener);
    }

    public void e(String tag, String msg) {
        HLog.e(tag, msg);
    }

    public void flush() {
        HLog.flush();
        if (haveXLog) {
            XLogUtil.appenderFlushSync(true);
        }
    }


    /**
     * Resolves with paths only. The file sizes are computed for the logcat line alone.
     */
    public void getAllFileInfo(EsPromise promise) {
        Log.d(TAG, "getAllFileInfo");
        EsArray array = new EsArray();
        for (String path : HLog.getAllLogFiles()) {
            array.pushString(path);
            File file = new File(path);
            Log.d(TAG, String.format("getFileInfo path:%s,size:%d", file.getAbsolutePath(), file.length()));
        }
        if (haveXLog) {
            for (String path : ESHLogHelper.findAllXLogFiles()) {
                array.pushString(path);
                File file = new File(path);
                Log.d(TAG, String.format("getFileInfo path:%s,size:%d", file.getAbsolutePath(), file.length()));
            }
        }
        promise.resolve(array);
    }

    @Override
    public void getEsInfo(EsPromise promise) {
        EsMap esMap = new EsMap();
        // A failure here is swallowed, and the promise still resolves with whatever keys were
        // pushed. For example, if the second lookup throws, the map holds only "version".
        try {
            esMap.pushInt("version", EsProxy.get().getSdkVersionCode());
            esMap.pushDouble("dradelor_ver_code", EsProxy.get().getDradeLorVersionCode());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        promise.resolve(esMap);
    }

    public void getSendFilePath(EsArray array, EsPromise promise) {
        Log.d(TAG, "getSendFilePath " + array);
        String[] strs = ESHLogHelper.coverEsArray2StrArr(array);
        // An empty conversion result is treated as bad date input and rejected before HLog is
        // queried.
        if (strs.length < 1) {
            promise.reject("日期格式错误");
            return;
        }
        EsArray resultArray = new EsArray();
        java.util.List<String> filePaths = HLog.getSendFilesPath(strs);
        for (String filePath : filePaths) {
            resultArray.pushString(filePath);
        }
        Log.d(TAG, "getSendFilePath array1 " + resultArray);
        // XLog paths for the same dates are appended after the HLog paths in the same array.
        if (haveXLog) {
            String[] xLogs = ESHLogHelper.findXLogFiles(strs);
            for (String xLog : xLogs) {
                resultArray.pushString(xLog);
            }
            Log.d(TAG, "getSendFilePath array2 " + resultArray);
        }
        promise.resolve(resultArray);
    }

    public void getVersion(EsPromise promise) {
        promise.resolve(HLog.getVersion());
    }

    public void i(String tag, String msg) {
        HLog.i(tag, msg);
    }

    @Override
    public void init(Context context) {
        this.context = context;
        haveXLog = ESHLogHelper.baseHaveXLog(context);
        Log.d(TAG, "haveXLog " + haveXLog);
        sendListener = new ESHLogSendListenerProxy(this, "onLogSendEvent");
        oldSendListener = new ESHLogSendListenerProxy(this, "onOldLogSendEvent");
        initListenerProxy = new ESHLogInitListenerProxy(this, "onInitEvent");
        // If HLog was already initialized, detection starts right away instead of waiting for
        // initLog's completion listener.
        if (HLog.hadInitComplete()) {
            detectTask();
        }
    }

    public void initLog(int type, int level, String configUrl, EsPromise promise) {
        Log.d(TAG, "initLog " + type);
        // Registered before HLog.initLog so that no initialization callback is missed.
        HLog.setInitListener(initListenerProxy);
        initListenerProxy.setOnInitCompleteListener(() -> {
            if (haveXLog) {
                // Runs on HLog's task executor so the file deletion stays off the calling thread;
                // 3L is passed through unchanged.
                HLog.submitTask(() -> ESHLogHelper.deleteOldXLogCATOFiles(3L));
            }
            // Set before detectTask so that isHLogInit already reports true once detection begins.
            setHLogInit(true);
            Log.d(TAG, "初始化完成, 进行任务检测");
            detectTask();
        }, promise);

        LogConfig config = new LogConfig.Builder().setType(type).setLevel(level).setBaseUrl(configUrl).build();
        HLog.initLog(context, config, true, new HLog.LoadSoListener() {
            @Override
            public void onSoLoadComplete() {
                HLog.LoadSoListener.super.onSoLoadComplete();
            }

            @Override
            public void onSoLoadFail(int errorCode, String errorMsg) {
                HLog.LoadSoListener.super.onSoLoadFail(errorCode, errorMsg);
            }

            @Override
            public void onSoLoadRepeat() {
                Log.d(TAG, "initLog onSoLoadRepeat");
            }

            @Override
            public void onSoNeedLoad(String soName, String version, HLog.LoadSoListener loadSoListener) {
                Log.d(TAG, "initLog onSoNeedLoad " + soName + " : " + version);
                ESHLogHelper.loadSo(soName, version, loadSoListener);
            }
        });
    }

    public void isHLogInit(EsPromise promise) {
        promise.resolve(isInit);
    }

    public void setLevel(int level) {
        HLog.setLogLevel(level);
    }

    /**
     * Nothing is returned. Progress and results arrive as events, and empty date input is dropped
     * silently. The old XLog upload starts first and reports through oldSendListener, so its
     * events are named onOldLogSendEvent.
     */
    public void upLoad(EsArray esArray) {
        String[] strings = ESHLogHelper.coverEsArray2StrArr(esArray);
        if (strings.length < 1) {//日期格式错误
            return;
        }
        if (haveXLog) {
            upLoadOldXLog(strings);
        }
        HLog.send(strings, this.sendListener);
    }

    public void v(String tag, String msg) {
        HLog.v(tag, msg);
    }

    public void w(String tag, String msg) {
        HLog.w(tag, msg);
    }

    public void setUserId(String uid) {
        HLog.setUserId(uid);
        this.uid = uid;
    }

    boolean isHaveXLog() {
        return haveXLog;
    }

    void upLoadOldXLog(String[] dates) {
        ESHLogHelper.upLoadOldXLog(dates, oldSendListener);
    }

    /**
     * Builds {eventName: method, data: obj}, leaving out "data" when obj is null. cbName is the
     * calling proxy's name, which tells the script side which listener fired.
     */
    void sendLogSendEvent(String cbName, String method, Object obj) {
        EsMap params = new EsMap();
        params.pushString("eventName", method);
        if (null != obj) {
            params.pushObject("data", obj);
        }
        EsProxy.get().sendNativeEventTraceable(this, cbName, params);
    }
}
