/*
 * Reports module info as version 1 on channel cast and leaves init and destroy empty; the three
 * public methods pass each call straight to one IpWhiteList created with the module.
 */
package com.jalrevio.runtime.dlna;

import android.content.Context;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.IEsInfo;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.module.IEsModule;

public class DlnaModule implements IEsModule, IEsInfo {

    @Override
    public void init(Context context) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void getEsInfo(EsPromise promise) {
        EsMap map = new EsMap();
        map.pushInt("version", 1);
        map.pushString("channel", "cast");
        promise.resolve(map);
    }

    /**
     * Each module instance has its own list; the list's own code decides how the mode and the
     * addresses are applied.
     */
    private final IpWhiteList ipWhiteList = new IpWhiteList();

    public void addIpToWhiteList(String ip) {
        ipWhiteList.addIp(ip);
    }

    public void removeIpFromWhiteList(String ip) {
        ipWhiteList.removeIp(ip);
    }

    public void setIpWhiteListModel(boolean isOpen) {
        ipWhiteList.setMode(isOpen);
    }
}
