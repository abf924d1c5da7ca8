/*
 * OrmLite open helper for "apk_download.db" at schema version 1, which creates the DownloadEntry
 * table on first open. Any version increase drops that table and recreates it, so stored download
 * records are discarded rather than migrated. SQLException is printed and not rethrown.
 */
package com.jalrevio.runtime.download.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

class DownloadDbHelper extends OrmLiteSqliteOpenHelper {


    public DownloadDbHelper(Context context) {
        super(context, "apk_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DownloadEntry.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            try {
                // ignoreErrors is true, so a missing table does not stop the rebuild.
                TableUtils.dropTable(connectionSource, DownloadEntry.class, true);
                onCreate(sqLiteDatabase, connectionSource);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
