/*
 * Runs as a foreground service whose notification channel, title and text come from the overrides
 * below. A non-exported receiver registered in onCreate keeps the latest socket info string, and
 * bound clients read it through getTvInfo. Each start command hands the intent to the IO pool,
 * which uploads a start report. NetworkConnectedService.onStartCommand then calls installPlugins.
 * While RuntimeStore.isPpShown() is true, that submits one install worker per plugin name to the
 * shared WorkerController; otherwise it submits nothing.
 */
package com.jalrevio.runtime.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.jalrevio.runtime.utils.CountUploader;
import com.jalrevio.runtime.utils.RuntimeStore;
import com.talterio.toolkit.utils.ThreadUtils;
import com.talterio.toolkit.utils.log.L;
import com.talterio.toolkit.utils.worker.WorkerController;

import java.util.HashMap;
import java.util.Map;

import tv.huan.xiaoyoucast.AppInfoService;

/**
 * Keeps the last socket info broadcast and serves it through AppInfoService. It also installs the
 * listed plugins once the pp flag is set.
 */
public class IxvaTraService extends NetworkConnectedService {

    private BroadcastReceiver socketReceiver;
    /**
     * The receiver writes this field and binder threads read it, hence volatile. It stays null
     * until the first broadcast arrives.
     */
    private volatile String tvInfo;

    private final AppInfoService.AppInfoServiceStub binder = new AppInfoService.AppInfoServiceStub() {
        @Override
        public String getTvInfo() throws RemoteException {
            return tvInfo;
        }
    };

    private final WorkerController workerController = new WorkerController();

    /**
     * Sent as the fork flag. It stays true until the first start intent has been handled, whether
     * or not that intent carried a "from" extra.
     */
    private volatile boolean firstStart = true;

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String from = intent.getStringExtra("from");
        if (TextUtils.isEmpty(from)) {
            return;
        }
        reportStart(from);
    }

    private String[] getPluginNames() {
        L.logD("talterio_debug install ixvatra.plugin.entry");
        return new String[]{
                "ixvatra.plugin.entry"
        };
    }

    private void handleStart(Intent intent) {
        handleIntent(intent);
        // This is cleared after the report, so only the first handled start reports fork=true.
        // Starts with from="boot" and then from="app" report fork true and then false.
        firstStart = false;
    }

    private void reportStart(String from) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", from);
        params.put("fork", firstStart);
        params.put("pid", android.os.Process.myPid());
        CountUploader.upload(params);
    }

    @Override
    protected String getNotificationChannelId() {
        return "ixvatra_service";
    }

    @Override
    protected CharSequence getNotificationContentText() {
        return "确保小柚投屏正常接收投屏指令";
    }

    @Override
    protected CharSequence getNotificationTitle() {
        return "小柚投屏服务";
    }

    @Override
    protected void installPlugins() {
        boolean ppShow = RuntimeStore.isPpShown();
        L.logDF("install continue " + ppShow);
        if (!ppShow) {
            return;
        }
        for (String pn : getPluginNames()) {
            // The retry interval is 1000 * 60 = 60000 and the timeout is 1000 * 30 = 30000. The
            // worker waits for the timeout in milliseconds, so one install attempt blocks for at
            // most 30 s. The plugin name serves as both the worker id and the package name.
            PluginInstallWorker worker = PluginInstallWorker.builder()
                    .context(this)
                    .id(pn)
                    .packageName(pn)
                    .maxRetryCount(10)
                    .retryInterval(1000 * 60)
                    .timeoutTime(1000 * 30)
                    .build();
            workerController.submit(worker);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("服务起来了");
        socketReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                tvInfo = intent.getStringExtra("socketInfo");
            }
        };
        ContextCompat.registerReceiver(this, socketReceiver,
                new IntentFilter("tv.huan.xiaoyoucast.socketinfo"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socketReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That case is logged, so teardown continues.
                unregisterReceiver(socketReceiver);
            } catch (IllegalArgumentException e) {
                Log.w("--==>", "Receiver already unregistered", e);
            }
            socketReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The report runs on the IO pool. super then calls installPlugins synchronously on the
        // calling thread.
        ThreadUtils.getIoPool().execute(() -> handleStart(intent));
        return super.onStartCommand(intent, flags, startId);
    }
}
