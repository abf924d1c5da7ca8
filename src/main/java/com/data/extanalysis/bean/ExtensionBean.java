/*
 * Holds the extension settings from ConfigData.getExt(), which are one boolean and five int
 * fields, with no checks on the values set.
 */
package com.data.extanalysis.bean;

import androidx.annotation.Keep;

@Keep
public class ExtensionBean {
    /**
     * Defaults when unset are false for the boolean and 0 for each int.
     */
    private boolean ali_sdk_status;
    private int ffps;
    /**
     * The delete_* fields are ints, not booleans, so any int value can be stored; this class gives
     * none of them a meaning.
     */
    private int delete_jar;
    private int delete_so_dex;
    private int delete_so;
    private int saveServiceInfo;

    public int getDelete_jar() {
        return delete_jar;
    }

    public int getDelete_so() {
        return delete_so;
    }

    public int getDelete_so_dex() {
        return delete_so_dex;
    }

    public int getFfps() {
        return ffps;
    }

    public int getSaveServiceInfo() {
        return saveServiceInfo;
    }

    public boolean isAli_sdk_status() {
        return ali_sdk_status;
    }

    public void setAli_sdk_status(boolean ali_sdk_status) {
        this.ali_sdk_status = ali_sdk_status;
    }

    public void setDelete_jar(int delete_jar) {
        this.delete_jar = delete_jar;
    }

    public void setDelete_so(int delete_so) {
        this.delete_so = delete_so;
    }

    public void setDelete_so_dex(int delete_so_dex) {
        this.delete_so_dex = delete_so_dex;
    }

    public void setFfps(int ffps) {
        this.ffps = ffps;
    }

    public void setSaveServiceInfo(int saveServiceInfo) {
        this.saveServiceInfo = saveServiceInfo;
    }
}
