/*
 * Single SQLite store of plugin records, keyed by ID and looked up by package name. getInstance()
 * lazily builds one helper on the application context. queryByPackage reads rows newest version
 * first, and savePlugin inserts or overwrites a row; both catch and log every exception instead of
 * throwing. onCreate defines the eight-column table, and savePlugin's positional VALUES list
 * depends on that column order.
 */
package app.plugin.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.entity.Plugin;

import java.util.ArrayList;
import java.util.List;

public class PluginDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "es.plugin.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "plugin";

    /**
     * INSTANCE is built when getInstance() first touches this class, and JVM class initialization
     * makes that happen once even across threads.
     */
    private static final class InstanceHolder {
        private static final PluginDbHelper INSTANCE = new PluginDbHelper();
    }

    private PluginDbHelper() {
        super(Utils.getApp(), DB_NAME, null, DB_VERSION);
        init();
    }

    public static PluginDbHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void init() {}

    /**
     * Range is suppressed because getColumnIndex returns -1 for an absent column; reading that
     * index throws, the catch logs it, and the rows read so far are still returned.
     */
    @SuppressLint("Range")
    public List<Plugin> queryByPackage(String packageName) {
        final List<Plugin> plugins = new ArrayList<>();
        // The selection arg is String.valueOf(packageName), so a null package looks for rows whose
        // PKG is the text null, which is how savePlugin stores a null package.
        final String sql = String.format("SELECT * FROM %s WHERE PKG = ? ORDER BY VER_CODE DESC", TABLE_NAME);
        // try-with-resources closes only the cursor; the shared database stays open.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(packageName)})) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Plugin plugin = new Plugin();
                    plugin.setId(cursor.getString(cursor.getColumnIndex("ID")));
                    plugin.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                    plugin.setPackageName(cursor.getString(cursor.getColumnIndex("PKG")));
                    plugin.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
                    plugin.setMd5(cursor.getString(cursor.getColumnIndex("MD5")));
                    plugin.setVersionCode(cursor.getInt(cursor.getColumnIndex("VER_CODE")));
                    plugin.setPluginPath(cursor.getString(cursor.getColumnIndex("APK_PATH")));
                    plugin.setPluginInstallPath(cursor.getString(cursor.getColumnIndex("INSTALL_PATH")));
                    plugins.add(plugin);
                }
            }
        } catch (Exception e) {
            L.logW("plg db", e);
        }

        return plugins;
    }

    public void savePlugin(Plugin plugin) {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            // INSERT OR REPLACE on the ID primary key means saving a plugin with an existing ID
            // overwrites that row rather than failing.
            final String sql = String.format("INSERT OR REPLACE INTO %s VALUES(?, ?, ?, ?, ?, ?, ?, ?)", TABLE_NAME);
            // values are bound as text the same way the formatted statement wrote them, "null" included
            writableDatabase.execSQL(sql, new Object[]{
                    String.valueOf(plugin.getId()),
                    String.valueOf(plugin.getName()),
                    String.valueOf(plugin.getPackageName()),
                    String.valueOf(plugin.getUrl()),
                    String.valueOf(plugin.getMd5()),
                    plugin.getVersionCode(),
                    String.valueOf(plugin.getPluginPath()),
                    String.valueOf(plugin.getPluginInstallPath())
            });
        } catch (Exception e) {
            L.logEF("sql err: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // ID has INT affinity, so numeric ID text is stored as an integer; the NOT NULL checks on
        // NAME and PKG cannot trip from savePlugin, which never binds a null string.
        database.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(ID INT PRIMARY KEY,NAME TEXT NOT NULL,PKG TEXT NOT NULL,URL TEXT,MD5 TEXT,VER_CODE INT,APK_PATH TEXT,INSTALL_PATH TEXT)",
                TABLE_NAME
        ));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
