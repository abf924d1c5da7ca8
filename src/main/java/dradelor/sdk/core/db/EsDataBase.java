/*
 * Room database base class that closes itself when garbage-collected.
 */
package dradelor.sdk.core.db;

import androidx.room.RoomDatabase;

public abstract class EsDataBase extends RoomDatabase {

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
