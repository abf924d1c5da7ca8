/*
 * Installs one plugin by package name and blocks until the installer's callback reports success or
 * error, or until timeoutTime milliseconds pass. A static lock makes every worker in the process
 * install one at a time. A plugin that PluginManager already reports as loaded returns at once.
 * Failures reach the caller of execute as thrown exceptions.
 */
package com.jalrevio.runtime.service;

import android.content.Context;
import android.util.Log;

import com.didi.virtualapk.sdk.PluginManager;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.plugin.PluginInstaller;
import dradelor.sdk.core.plugin.PluginListener;
import dradelor.sdk.support.EsException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.Builder;
import lombok.NonNull;
import lombok.experimental.SuperBuilder;

/**
 * <br/>file_desc: 插件安装
 */

@SuperBuilder
class PluginInstallWorker extends BaseWorker {

    @NonNull
    private final Context context;
    @NonNull
    private final String packageName;
    /**
     * Used when the builder does not set a timeout: 1000 * 6 = 6000 ms.
     */
    @Builder.Default
    private int timeoutTime = 1000 * 6;

    private static final Object LOCK = new Object();

    @Override
    public void execute() throws Throwable {
        synchronized (LOCK) {
            if (PluginManager.getInstance(context).getLoadedPlugin(packageName) != null) {
                L.logD("already installed");
                return;
            }
            TaskCompletionSource<Boolean> taskSource = new TaskCompletionSource<>();

            PluginInstaller.PluginReqTarget reqTarget = new PluginInstaller.PluginReqTarget();
            reqTarget.packageName = packageName;
            reqTarget.callback = new PluginListener() {
                @Override
                public void onSuccess(String s) {
                    taskSource.setResult(true);
                }

                @Override
                public void onError(String s, int i, String s1) {
                    Log.i("--==>", "onError: " + s1);
                    taskSource.setError(new EsException(i, s1));
                }

                @Override
                public void onProgress(String s, long l, long l1) {

                }
            };

            Log.i("--==>", "installing " + packageName);
            PluginInstaller.getInstance().install(reqTarget);
            Task<Boolean> task = taskSource.getTask();
            // waitForCompletion returns false if the callback has not fired within the timeout. An
            // installer error is rethrown as the EsException built in onError.
            if (!task.waitForCompletion(timeoutTime, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("install task timeout after " + timeoutTime);
            }
            if (task.isFaulted()) {
                throw task.getError();
            }
        }
    }
}
