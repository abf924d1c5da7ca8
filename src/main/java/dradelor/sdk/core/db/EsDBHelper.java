package dradelor.sdk.core.db;

import android.content.Context;

import androidx.room.Room;

/**
 * Opens the SDK's database (the table rpk of the ES app packages) once per process. Room finds
 * its implementation, EsDBHelper_EsDataBase_Impl, by the name of the nested EsDataBase.
 */
public final class EsDBHelper {

    private static final String DB_NAME = "es.db";

    private static volatile EsDataBase database;

    private EsDBHelper() {
    }

    public static EsDataBase getDataBase(Context context) {
        if (database == null) {
            synchronized (EsDBHelper.class) {
                if (database == null) {
                    database = Room.databaseBuilder(context.getApplicationContext(), EsDataBase.class, DB_NAME).build();
                }
            }
        }
        return database;
    }

    /** The database as Room builds it; it is the package's EsDataBase. */
    public abstract static class EsDataBase extends dradelor.sdk.core.db.EsDataBase {
    }
}
