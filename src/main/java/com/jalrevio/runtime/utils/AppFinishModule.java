/*
 * Finishes every running app known to EsViewManager except those whose i() value equals a string
 * in the given array; init and destroy do nothing.
 */
package com.jalrevio.runtime.utils;

import android.content.Context;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.module.IEsModule;

import java.util.List;

public class AppFinishModule implements IEsModule {
    @Override
    public void init(Context context) {

    }

    @Override
    public void destroy() {

    }

    /**
     * Returns without finishing anything when the exclusion array is null or empty, or when no
     * apps are running, so an empty array finishes nothing rather than everything.
     */
    public void finishAppExclude(EsArray appIdArray) {
        if (appIdArray==null||appIdArray.size()==0){
            return;
        }
        List<EsData> runningApps = EsViewManager.get().getRunningApps();
        if (runningApps==null||runningApps.size()==0){
            return;
        }
        List<EsData> filter = ListFilter.filter(runningApps, data -> {
            return isNotExcluded(appIdArray, data);
        });
        for (EsData esData : filter) {
            EsViewManager.get().finish(esData.i());
        }
    }

    private static boolean isNotExcluded(EsArray appIdArray, EsData data) {
        for (int i = 0; i < appIdArray.size(); i++) {
            if (appIdArray.getString(i).equals(data.i())) {
                return false;
            }
        }
        return true;
    }
}
