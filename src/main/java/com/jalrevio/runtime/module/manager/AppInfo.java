/*
 * Serializable holder for one package's name and four size figures: cache, code, data and a total
 * package size. Values are set one at a time through setters and read back unchanged. No field is
 * checked or derived from another, so the total is never computed from the other three.
 */
package com.jalrevio.runtime.module.manager;

import java.io.Serializable;

public class AppInfo implements Serializable {

    private String packageName;
    private long cacheSize;
    private long codeSize;
    private long dataSize;
    private long packageSize;

    public long getCacheSize() {
        return cacheSize;
    }

    public long getCodeSize() {
        return codeSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Reads packageSize, although the getter and setter pair is named getSize and setSize rather
     * than after the field.
     */
    public long getSize() {
        return packageSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(long packageSize) {
        this.packageSize = packageSize;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "packageName='" + packageName + '\'' +
                ", cacheSize=" + cacheSize +
                ", codeSize=" + codeSize +
                ", dataSize=" + dataSize +
                ", packageSize=" + packageSize +
                '}';
    }
}
