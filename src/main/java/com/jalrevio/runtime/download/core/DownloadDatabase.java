/*
 * Lazily created singleton that wraps an ORMLite DAO for DownloadEntry rows in the helper's SQLite
 * file. init(context) has to run before any other method, because each one uses helper. Each
 * operation that goes through helper is synchronized on the instance, except getDao, and none of
 * them lets SQLException escape except getDao. save and delete print the exception, the queries
 * log it through LogUtils2, and callers receive -1, an empty list or null instead.
 */
package com.jalrevio.runtime.download.core;

import android.content.Context;

import com.jalrevio.runtime.download.utils.LogUtils2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class DownloadDatabase {

    private static final String TAG = "d";

    private static DownloadDatabase instance;
    private DownloadDbHelper helper;

    private DownloadDatabase() {
    }

    public static DownloadDatabase getInstance() {
        if (instance == null) {
            instance = new DownloadDatabase();
        }

        return instance;
    }

    public void init(Context context) {
        // Keeps only the application context; calling init again replaces the helper.
        helper = new DownloadDbHelper(context.getApplicationContext());
    }

    synchronized void save(DownloadEntry task) {
        try {
            Dao<DownloadEntry, String> dao = helper.getDao(DownloadEntry.class);
            // createOrUpdate inserts the row or overwrites the row with the same id.
            dao.createOrUpdate(task);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    synchronized int deleteById2(String id) {
        try {
            Dao<DownloadEntry, String> dao = helper.getDao(DownloadEntry.class);
            // ORMLite returns the number of rows deleted, so 1 when the id existed and 0 when it
            // did not; -1 signals an SQLException.
            return dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    synchronized List<DownloadEntry> queryAll() {
        // Starts as an empty list, so a failed query yields an empty list rather than null.
        List<DownloadEntry> data = new ArrayList<>();
        try {
            Dao<DownloadEntry, String> dao = helper.getDao(DownloadEntry.class);
            PreparedQuery<DownloadEntry> pq = dao.queryBuilder().prepare();
            data = dao.query(pq);
        } catch (SQLException e) {
            LogUtils2.logDebug(TAG, e.getMessage());
        }

        return data;
    }

    synchronized DownloadEntry queryById(String id) {
        try {
            Dao<DownloadEntry, String> dao = helper.getDao(DownloadEntry.class);
            return dao.queryForId(id);
        } catch (SQLException e) {
            LogUtils2.logDebug(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Unlike the other methods, this one is not synchronized and passes SQLException on to the
     * caller.
     */
    public Dao<DownloadEntry, String> getDao() throws SQLException {
        return helper.getDao(DownloadEntry.class);
    }
}
