/*
 * Bridges script calls to the X5 web-view SDK. Each public method reads its arguments from an
 * EsMap and forwards them to QbSdk, TbsFramework or an X5Downloader. Asynchronous outcomes come
 * back as broadcast native events built by the three send*Event helpers, not through the promise;
 * only getTbsSdkVersion resolves its promise. init has to run first, because the setup, preload,
 * download and cache methods pass the stored Context to the SDK. Preload progress is kept in the
 * shared X5InitState singleton, so a repeated preInitX5Core call can answer from it instead of
 * starting again.
 */
package dradelor.sdk.support.x5webview;

import android.content.Context;

import com.talterio.toolkit.utils.log.L;
import com.tencent.smtt.export.external.interfaces.IAuthRequestCallback;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsFramework;
import com.tencent.smtt.sdk.X5Downloader;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.module.IEsModule;

import java.util.HashMap;
import java.util.Map;

/**
 * tbs SDK模块
 */
public class EsX5WebViewModule implements IEsModule {

    /**
     * Set by init and handed to the SDK by initX5Sdk, preInitX5Core, downloadX5Core and
     * clearAllWebViewCache, so those calls depend on init having run.
     */
    private Context mContext;

    /**
     * Latest downloader created by downloadX5Core; stopDownload stops and destroys it but leaves
     * the reference in place.
     */
    private X5Downloader mX5Downloader;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void destroy() {

    }


    /**
     * 授权x5内核
     *
     * @param esMap 参数
     */
    public void authX5Core(EsMap esMap, EsPromise esPromise) {
        if (L.DEBUG) {
            L.logD("authX5Core -> esMap is :" + esMap.toString());
        }
        // needAutoSave goes straight to authenticateX5; the result arrives later on one of the two
        // callbacks below, and each callback becomes an onAuthX5Callback event.
        boolean needAutoSave = esMap.getBoolean("needAutoSave");
        TbsFramework.authenticateX5(needAutoSave, new IAuthRequestCallback() {
            @Override
            public void onFailed(int code, String message) {
                // The SDK failure code and message are passed through unchanged with status fail.
                sendAuthEvent(code, "fail", message);
            }

            @Override
            public void onResponse(String license) {
                // Success always reports code 0 and carries the license string in the message
                // field.
                sendAuthEvent(0, "success", license);
            }
        });
    }

    /**
     * 获取tbs sdk版本号，通过esPromise返回
     */
    public void getTbsSdkVersion(EsPromise esPromise) {
        // Resolves at once with the version number reported by QbSdk.
        esPromise.resolve(QbSdk.getTbsSdkVersion());
    }


    /**
     * 初始化X5 SDK
     *
     * @param esMap 参数
     */
    public void initX5Sdk(EsMap esMap) {
        if (L.DEBUG) {
            L.logD("initX5Sdk is :");
        }
        // The license from the map and the stored Context go to TbsFramework.setUp, then the SDK
        // settings below are applied; this method sends no event.
        TbsFramework.setUp(mContext, esMap.getString("license"));
        QbSdk.usePrivateCDN(QbSdk.PrivateCDNMode.STANDARD_IMPL);
        Map<String, Object> properties = new HashMap<>();
        // initTbsSettings takes a key/value map; here only the private class-loader flag is set,
        // to true.
        properties.put("use_private_classloader", true);
        QbSdk.initTbsSettings(properties);
        QbSdk.setDownloadWithoutWifi(true);
    }

    /**
     * 预加载X5内核
     */
    public void preInitX5Core() {
        if (L.DEBUG) {
            L.logD("preInitX5Core -> ");
        }
        //已经初始化过（失败的初始化再试一次）
        if (X5InitState.getInstance().getState() != X5InitState.INIT_INVALID
                && X5InitState.getInstance().getState() != X5InitState.INIT_FAIL) {
            // The callbacks below only ever store 0 or 1 besides the two excluded states, so this
            // replays a success result without calling preInit again; e.g. a stored state of 1
            // sends code 1 with status success.
            sendInitEvent(X5InitState.getInstance().getState(), "success", "");
        } else {
            //需要开始初始化
            QbSdk.preInit(mContext, new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    // Marks the core as ready (0). Both callbacks write the same shared field, so
                    // whichever runs last decides the stored state.
                    X5InitState.getInstance().setState(X5InitState.INIT_SUCCESS);
                    sendInitEvent(X5InitState.getInstance().getState(), "success", "");
                }

                @Override
                public void onViewInitFinished(boolean isX5) {
                    int state;
                    // When isX5 is false, INIT_FAIL (-1) is stored, so the next preInitX5Core call
                    // runs preInit again instead of replaying a result.
                    if (isX5) {
                        state = X5InitState.INIT_VIEW_SUCCESS;
                        X5InitState.getInstance().setState(state);
                        sendInitEvent(X5InitState.getInstance().getState(), "success", "x5初始化成功");
                    } else {
                        state = X5InitState.INIT_FAIL;
                        X5InitState.getInstance().setState(state);
                        sendInitEvent(X5InitState.getInstance().getState(), "fail", "x5初始化失败");
                    }
                }
            });
        }
    }


    /**
     * 设置X5授权
     *
     * @param esMap 参数
     */
    public void setLicense(EsMap esMap) {
        if (L.DEBUG) {
            L.logD("setLicense -> ");
        }
        String deviceLicense = esMap.getString("deviceLicense");
        TbsFramework.setLicense(deviceLicense);
    }


    /**
     * 下载X5内核
     *
     * @param esMap 参数
     */
    public void downloadX5Core(EsMap esMap, EsPromise esPromise) {
        if (L.DEBUG) {
            L.logD("downloadX5Core -> esMap is :" + esMap.toString());
        }
        // The previous downloader is stopped and destroyed before a new one replaces the field.
        stopDownload();
        // Each callback becomes an onDownloadX5Callback event: progress puts the value in code
        // with status download, completion sends 100 with success, and failure sends the SDK code
        // with fail.
        mX5Downloader = new X5Downloader(mContext) {
            @Override
            public void onProgress(int i) {
                sendDownloadEvent(i, "download", "");
            }

            @Override
            public void onFinished() {
                sendDownloadEvent(100, "success", "");
            }

            @Override
            public void onFailed(int code, String message) {
                sendDownloadEvent(code, "fail", message);
            }
        };
        // The target version and the URL are set before startDownload is called.
        mX5Downloader.setTargetX5Version(esMap.getInt("version"));
        mX5Downloader.setDownloadUrl(esMap.getString("downloadUrl"));
        mX5Downloader.startDownload();
    }

    /**
     * 停止下载X5内核
     */
    public void stopDownload() {
        // The field is never cleared, so this check only skips the work before the first
        // downloadX5Core call.
        if (mX5Downloader != null) {
            mX5Downloader.stopDownload();
            mX5Downloader.destroy();
        }
    }

    /**
     * 强制使用系统内核
     */
    public void forceSysWebView() {
        QbSdk.forceSysWebView();
    }

    /**
     * 清除所有缓存
     */
    public void clearAllWebViewCache() {
        QbSdk.clearAllWebViewCache(mContext, true);
    }

    /**
     * 授权结果回调
     *
     * @param code    结果码
     * @param message 额外信息
     */
    private void sendAuthEvent(int code, String states, String message) {
        if (L.DEBUG) {
            L.logD("sendAuthEvent2Vue -> code is :" + code + "    status is :" + states + "    message is :" + message);
        }
        EsMap eventParams = new EsMap();
        eventParams.pushInt("code", code);
        eventParams.pushString("status", states);
        eventParams.pushString("message", message);
        // Broadcast through EsProxy to all listeners with keys code, status and message; the other
        // two helpers build the same shape under different event names.
        EsProxy.get().sendNativeEventAll("onAuthX5Callback", eventParams);
    }

    /**
     * 初始化结果回调
     *
     * @param code    初始化状态
     * @param message 额外信息
     */
    private void sendInitEvent(int code, String states, String message) {
        if (L.DEBUG) {
            L.logD("sendInitEvent2Vue -> code is :" + code + "    status is :" + states + "    message is :" + message);
        }
        EsMap eventParams = new EsMap();
        eventParams.pushInt("code", code);
        eventParams.pushString("status", states);
        eventParams.pushString("message", message);
        // Here code holds an X5InitState value (0, 1 or -1), not an SDK error code.
        EsProxy.get().sendNativeEventAll("onInitX5Callback", eventParams);
    }

    /**
     * 下载结果回调
     *
     * @param code    进度或结果码
     * @param message 错误信息
     */
    private void sendDownloadEvent(int code, String states, String message) {
        if (L.DEBUG) {
            L.logD("sendDownloadEvent2Vue -> code is :" + code + "    status is :" + states + "    message is :" + message);
        }
        EsMap eventParams = new EsMap();
        eventParams.pushInt("code", code);
        eventParams.pushString("status", states);
        eventParams.pushString("message", message);
        // code is a progress value when status is download, 100 for success and an SDK error code
        // for fail, so listeners must read status before code.
        EsProxy.get().sendNativeEventAll("onDownloadX5Callback", eventParams);
    }

}
