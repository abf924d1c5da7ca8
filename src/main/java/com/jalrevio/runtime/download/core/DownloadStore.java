/*
 * In-memory cache of DownloadEntry objects keyed by id, backed by DownloadDatabase and observable
 * by download listeners. Map access is guarded by a private lock, and database calls run outside
 * it except in getAll. update is the only method that caches, writes through to the database and
 * notifies observers with the changed entry; put only caches, and persist only saves. Reads fall
 * back to the database on a cache miss.
 */
package com.jalrevio.runtime.download.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

class DownloadStore extends Observable {

    private final Object lock = new Object();

    /**
     * LinkedHashMap keeps first-insertion order, which getAll and getPaused return; putting an
     * existing id again keeps that entry's original position.
     */
    private LinkedHashMap<String, DownloadEntry> entries = new LinkedHashMap<>();

    private DownloadStore() {
    }

    static DownloadStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    void put(String id, DownloadEntry entry) {
        synchronized (lock) {
            entries.put(id, entry);
        }
    }

    void remove(String id) {
        synchronized (lock) {
            entries.remove(id);
        }
        // Deletes the database row too, so the entry is gone from both the cache and the database.
        DownloadDatabase.getInstance().deleteById2(id);
    }

    void persist(DownloadEntry entry) {
        DownloadDatabase.getInstance().save(entry);
    }

    void update(DownloadEntry entry) {
        synchronized (lock) {
            entries.put(entry.id, entry);
        }
        DownloadDatabase.getInstance().save(entry);

        //通知下载相关监听者状态及进度变化
        setChanged();
        notifyObservers(entry);
    }

    List<DownloadEntry> getAll() {
        synchronized (lock) {
            // The database is queried only while the cache is empty; once any entry is cached,
            // rows that exist only in the database are left out. The cached branch returns a copy.
            if (entries == null || entries.isEmpty()) {
                return DownloadDatabase.getInstance().queryAll();
            }

            return new ArrayList<>(entries.values());
        }
    }

    ArrayList<DownloadEntry> getPaused() {
        ArrayList<DownloadEntry> pauseList = null;
        synchronized (lock) {
            Iterator<Map.Entry<String, DownloadEntry>> it = entries.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, DownloadEntry> value = it.next();
                if (value.getValue().status == DownloadEntry.Status.PAUSED) {
                    if (pauseList == null) {
                        pauseList = new ArrayList<>();
                    }

                    pauseList.add(value.getValue());
                }
            }
        }

        // Returns null, not an empty list, when no cached entry is PAUSED.
        return pauseList;
    }

    DownloadEntry get(String id) {
        DownloadEntry entry;
        synchronized (lock) {
            entry = entries.get(id);
        }
        if (entry == null) {
            // A database hit is returned but not put into the cache.
            entry = DownloadDatabase.getInstance().queryById(id);
        }

        return entry;
    }

    private static class InstanceHolder {
        private static final DownloadStore INSTANCE = new DownloadStore();
    }
}
