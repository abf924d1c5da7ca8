package com.jalrevio.runtime.dlna;

import com.ex.controller.ExPlayerController;

/**
 * The senders' IP filter of the DLNA and AirPlay receivers that DlnaInitHelper started in this
 * process; nothing is applied while no receiver runs.
 */
public class IpWhiteList {

    public void addIp(String ip) {
        ExPlayerController controller = runningController();
        if (controller != null) {
            controller.addAllowedIP(ip);
        }
    }

    public void removeIp(String ip) {
        ExPlayerController controller = runningController();
        if (controller != null) {
            controller.removeAllowedIP(ip);
        }
    }

    /** true: only the listed senders may cast. */
    public void setMode(boolean isOpen) {
        ExPlayerController controller = runningController();
        if (controller != null) {
            controller.enableIPFilter(isOpen ? 1 : 0);
        }
    }

    private static ExPlayerController runningController() {
        DlnaInitHelper helper = DlnaInitHelper.getInstance();
        return helper.isInit() ? helper.getController() : null;
    }
}
