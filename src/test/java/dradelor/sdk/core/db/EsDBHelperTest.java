/*
 * Opens the app's Room database through EsDBHelper and checks, on a worker thread, that a row
 * inserted into the rpk table is counted and that clearAllTables empties the table again.
 */
package dradelor.sdk.core.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EsDBHelperTest {

    @Test
    public void opensTheRpkTableAndClearsIt() throws Exception {
        EsDataBase database = EsDBHelper.getDataBase(RuntimeEnvironment.getApplication());
        // The database work runs on a separate thread because Room rejects clearAllTables on the
        // main thread, and under Robolectric the test itself runs on the main thread.
        Thread worker = new Thread(() -> {
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            db.execSQL("INSERT INTO rpk (pkg, ver, ver_code, enc, checking) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{"es.app", "1.0", 1, 0, 0});
            assertEquals(1, count(db));
            database.clearAllTables();
            assertEquals(0, count(db));
        });
        // A failed assertion on the worker would otherwise end only that thread; the handler keeps
        // the Throwable so the test thread can rethrow it after join.
        Throwable[] failure = new Throwable[1];
        worker.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        worker.start();
        worker.join();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /**
     * COUNT(*) returns exactly one row, so the first column of the first row is the count;
     * try-with-resources closes the cursor.
     */
    private static int count(SupportSQLiteDatabase db) {
        try (Cursor cursor = db.query("SELECT COUNT(*) FROM rpk")) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
