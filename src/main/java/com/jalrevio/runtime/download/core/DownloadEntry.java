/*
 * A persisted record of one APK download, mapped to the download_entry table. The URL is the
 * primary key, so each URL has a single row. The scheduler and its segment threads change these
 * public fields directly. ranges is a concurrent map because each segment writes its own key while
 * other threads sum all of them.
 */
package com.jalrevio.runtime.download.core;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载实体：一个 APK 下载的记录（保存在 apk_download.db，以 Gson 交给 JS）。
 * id 即下载地址，同一地址只有一条记录。
 */
@DatabaseTable(tableName = "download_entry")
public class DownloadEntry {

    /** 下载状态；JS 收到的 action_type 是它的序号 */
    public enum Status {
        /**
         * Append new states at the end. Inserting earlier shifts the ordinals that JS relies on.
         */
        IDLE, WAITING, CONNECTING, CONNECT_SUCCESSFUL, DOWNLOADING, PAUSED, CANCELLED, COMPLETED, ERROR
    }

    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String pkgName;
    @DatabaseField
    public String url;
    /** 跳转后的实际地址 */
    @DatabaseField
    public String realUrl;
    /** 缓存目录下的文件名 */
    @DatabaseField
    public String cacheName;
    /**
     * Higher values are queued ahead of lower ones. Equal values keep arrival order.
     */
    @DatabaseField
    public int priority;
    @DatabaseField
    public String errorMsg;
    @DatabaseField
    public int httpCode;
    /**
     * Kept equal to the sum of the ranges values whenever status is updated.
     */
    @DatabaseField
    public long currentLength;
    @DatabaseField
    public long totalLength;
    @DatabaseField
    public Status status = Status.IDLE;
    /** 服务器是否支持 Range（分段与断点续传） */
    @DatabaseField
    public boolean supportRange;
    /** 分段序号 → 该段已下载的字节数 */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ConcurrentHashMap<Integer, Long> ranges = new ConcurrentHashMap<>();

    /** ORMLite 读库用 */
    DownloadEntry() {
    }

    public DownloadEntry(String pkgName, String url, String cacheName, int priority) {
        // id and url hold the same string, so a second entry for one URL replaces the first.
        this.id = url;
        this.pkgName = pkgName;
        this.url = url;
        this.cacheName = cacheName;
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "DownloadEntry{" + pkgName + " " + url + " -> " + cacheName + ", priority=" + priority
                + ", " + status + " " + currentLength + "/" + totalLength + "}";
    }
}
