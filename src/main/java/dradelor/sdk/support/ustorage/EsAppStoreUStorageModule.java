/*
 * Lets JS scan storage paths for files and list storage device paths, and forwards USB attach and
 * detach broadcasts to JS as native events. init registers the USB receiver and publishes the
 * instance through getInstance, and destroy unregisters that receiver, so getInstance returns null
 * and destroy does nothing until init has run. getStoreApkList and getStorePath both read from the
 * shared FileStorageUtil holder, and getStoreApkList also keeps the sort rule in mCollation
 * between calls.
 */
package dradelor.sdk.support.ustorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.module.IEsModule;
import dradelor.sdk.support.ustorage.bean.StorageDevice;
import dradelor.sdk.support.ustorage.util.FileStorageUtil;

import io.obdania.platform.compat.ReceiverCompat;

import java.util.List;

/**
 * U盘存储模块：扫描存储设备中的文件，并通知 USB 设备插拔事件
 */
public class EsAppStoreUStorageModule implements IEsModule {
    /**
     * Set only at the end of init, so getInstance returns null until some instance has been
     * initialised.
     */
    private static EsAppStoreUStorageModule mInstance;
    private USBBroadcastReceiver usbBroadcastReceiver;
    private Context mContext;

    /**
     * Persists across getStoreApkList calls: a call without rules reuses the last non-empty value,
     * e.g. rules "a" followed by a call with empty rules still passes "a".
     */
    private String mCollation = ""; //排序方式

    public static EsAppStoreUStorageModule getInstance() {
        return mInstance != null ? mInstance : null;
    }

    /**
     * usb 事件
     */
    public enum EsUSBEvens {
        /**
         * The string given to the constructor is what toString returns and what JS receives as the
         * event name, e.g. onDeviceAttached for an attach broadcast.
         */
        ACTION_USB_DEVICE_ATTACHED("onDeviceAttached"),
        ACTION_USB_DEVICE_DETACHED("onDeviceDetached");

        private final String mName;

        EsUSBEvens(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    @Override
    public void destroy() {
        // The receiver is non-null only after init, which also set mContext.
        if (usbBroadcastReceiver != null) {
            mContext.unregisterReceiver(usbBroadcastReceiver);
        }
    }

    public void getStoreApkList(EsMap params, EsPromise promise) {
        // Devices are reset before scanning; each path then goes through the three-argument
        // getFileList, and only after all paths does the one-argument call read the list with
        // mCollation.
        FileStorageUtil.Holder.Instance.resetDevices();
        String suffixName = params.getString("searchType");
        EsArray pathList = params.getArray("pathList");

        String rules = params.getString("rules");
        if (!TextUtils.isEmpty(rules))
            mCollation = rules;

        // A missing or empty pathList skips scanning, but the list is still read and resolved
        // under fileList.
        if (pathList != null && pathList.size() > 0) {
            for (int i = 0; i < pathList.size(); i++) {
                String path = pathList.getString(i);
                FileStorageUtil.Holder.Instance.getFileList(path, suffixName, true);
            }
        }

        EsMap map = new EsMap();
        EsArray esArray = new EsArray();
        List<?> lists = FileStorageUtil.Holder.Instance.getFileList(mCollation);
        for (Object list : lists) {
            esArray.pushObject(list);
        }
        map.pushArray("fileList", esArray);
        promise.resolve(map);
    }

    public void getStorePath(EsPromise promise) {
        // Each device contributes only its path string, and the array resolves under pathList.
        List<StorageDevice> devices = FileStorageUtil.Holder.Instance.getDevices();
        EsMap map = new EsMap();
        EsArray esArray = new EsArray();
        for (StorageDevice device : devices) {
            esArray.pushString(device.getPath());
        }
        map.pushArray("pathList", esArray);
        promise.resolve(map);
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        usbBroadcastReceiver = new USBBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        ReceiverCompat.registerReceiver(mContext, usbBroadcastReceiver, intentFilter, true);
        mInstance = this;
    }

    class USBBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored, as are actions other than the two
            // registered ones.
            if (intent == null || intent.getAction() == null)
                return;
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    EsMap map1 = new EsMap();
                    // Both events carry an empty map, so JS gets only the event name and not which
                    // device changed.
                    EsProxy.get().sendNativeEventTraceable(
                            EsAppStoreUStorageModule.this, EsUSBEvens.ACTION_USB_DEVICE_ATTACHED.toString(), map1);
                    Log.d("UStorageModule", "onReceive: ---> 插入介质 已经挂载");
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    EsMap map2 = new EsMap();
                    EsProxy.get().sendNativeEventTraceable(
                            EsAppStoreUStorageModule.this, EsUSBEvens.ACTION_USB_DEVICE_DETACHED.toString(), map2);
                    Log.d("UStorageModule", "onReceive: ---> 用户想要移除扩展介质（扩展介质将要被拔出）");
                    break;
            }
        }
    }
}
