/*
 * Resets the static markFile of SyncMarkStore and SyncMarkFile through reflection before each
 * test. The test then checks that, once both are given the app, a mark written through one class
 * is read through the other, and writing one mark leaves another as it was.
 */
package com.jalrevio.runtime.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SyncMarkStore and SyncMarkFile keep the process marks in one shared file. */
@RunWith(RobolectricTestRunner.class)
public class SyncMarkStoreTest {

    /** The app's own start already set one of them, for an earlier test's files folder. */
    @Before
    public void forgetEarlierFiles() throws Exception {
        // Each class keeps its file in a private static markFile. Setting it to null lets init3
        // take this test's files folder.
        for (Class<?> type : new Class<?>[] {SyncMarkStore.class, SyncMarkFile.class}) {
            Field field = type.getDeclaredField("markFile");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void marksWrittenUnderOneNameAreReadUnderTheOtherAndKeepEachOther() {
        Application app = RuntimeEnvironment.getApplication();
        SyncMarkStore.init3(app);
        SyncMarkFile.init3(app);
        // A mark never written reads as false.
        assertFalse(SyncMarkStore.readMark("isMainProcess"));

        SyncMarkStore.writeMark("isMainProcess", true);
        SyncMarkFile.writeMark("isSonProcess", true);
        assertTrue(SyncMarkFile.isMarkSet("isMainProcess"));
        assertTrue(SyncMarkStore.readMark("isSonProcess"));

        // Clearing one mark through SyncMarkFile leaves the other one set when read through
        // SyncMarkStore.
        SyncMarkFile.writeMark("isMainProcess", false);
        assertFalse(SyncMarkStore.readMark("isMainProcess"));
        assertTrue(SyncMarkStore.readMark("isSonProcess"));
    }
}
