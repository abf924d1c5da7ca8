/*
 * Plain serializable holder for four strings (bcCode, app name, icon, package name), each read and
 * written through an unchecked getter and setter, so any of them stays null until set.
 */
package com.jalrevio.runtime.model.bean;

import java.io.Serializable;

public class AppLicenseBean implements Serializable {
    private String bcCode;
    private String appName;
    private String appIcon;
    private String packageName;

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getBcCode() {
        return bcCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBcCode(String bcCode) {
        this.bcCode = bcCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
