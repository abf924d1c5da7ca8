/*
 * Room database implementation with a single table, rpk, keyed by package and version.
 * createOpenHelper supplies the callback that Room's open helper drives. It creates rpk and Room's
 * master table on a fresh database and drops rpk on destructive migration. After a migration it
 * checks that rpk's schema on disk matches the expected nine columns. On open it stores the
 * database and starts the invalidation tracker before user callbacks run. clearAllTables empties
 * rpk and then compacts the file.
 */
package dradelor.sdk.core.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class EsDBHelper_EsDataBase_Impl extends EsDBHelper.EsDataBase {

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `rpk`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, even when the delete fails, so the write-ahead log is copied into
            // the main file before VACUUM rebuilds it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers registered for rpk are told when writes change that table.
        return new InvalidationTracker(this, "rpk");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 2 is the schema version; opening a file with an older version runs migrations and then
        // validateMigration.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // The composite primary key (pkg, ver) allows one row per package version; a
                // second row with the same pair conflicts.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `rpk` (`pkg` TEXT NOT NULL, `ver` TEXT NOT NULL, `ver_code` INTEGER NOT NULL, `uri` TEXT, `md5` TEXT, `enc` INTEGER NOT NULL, `checking` INTEGER NOT NULL, `firstStartTime` TEXT, `lastStartTime` TEXT, PRIMARY KEY(`pkg`, `ver`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema's identity hash so that later opens can check the file matches
                // this schema.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cb2c06132b1b1cb546924571d7eac3a5\")");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `rpk`");
            }

            @Override
            public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Stored first, so the tracker and user callbacks see the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // The last argument is the column's position in the primary key: pkg is 1, ver is
                // 2, and 0 means the column is not part of the key.
                final HashMap<String, TableInfo.Column> _columnsRpk = new HashMap<String, TableInfo.Column>(9);
                _columnsRpk.put("pkg", new TableInfo.Column("pkg", "TEXT", true, 1));
                _columnsRpk.put("ver", new TableInfo.Column("ver", "TEXT", true, 2));
                _columnsRpk.put("ver_code", new TableInfo.Column("ver_code", "INTEGER", true, 0));
                _columnsRpk.put("uri", new TableInfo.Column("uri", "TEXT", false, 0));
                _columnsRpk.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
                _columnsRpk.put("enc", new TableInfo.Column("enc", "INTEGER", true, 0));
                _columnsRpk.put("checking", new TableInfo.Column("checking", "INTEGER", true, 0));
                _columnsRpk.put("firstStartTime", new TableInfo.Column("firstStartTime", "TEXT", false, 0));
                _columnsRpk.put("lastStartTime", new TableInfo.Column("lastStartTime", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRpk = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRpk = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRpk = new TableInfo("rpk", _columnsRpk, _foreignKeysRpk, _indicesRpk);
                final TableInfo _existingRpk = TableInfo.read(_db, "rpk");
                // Any difference in columns, types, nullability, keys or indices fails the open,
                // and the message shows both schemas.
                if (!_infoRpk.equals(_existingRpk)) {
                    throw new IllegalStateException("Migration didn't properly handle rpk(dradelor.sdk.core.db.entity.RpkEntity).\n"
                            + " Expected:\n" + _infoRpk + "\n"
                            + " Found:\n" + _existingRpk);
                }
            }
        }, "cb2c06132b1b1cb546924571d7eac3a5", "cafa71d120cc5a4c90726468b6115351");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        // The helper comes from the factory in the configuration, not from a fixed SQLite class.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

}
