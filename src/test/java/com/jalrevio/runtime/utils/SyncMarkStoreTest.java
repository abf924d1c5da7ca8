package com.jalrevio.runtime.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SyncMarkStore and SyncMarkFile keep the process marks in one shared file. */
@RunWith(RobolectricTestRunner.class)
public class SyncMarkStoreTest {

    @Test
    public void marksWrittenUnderOneNameAreReadUnderTheOtherAndKeepEachOther() {
        Application app = RuntimeEnvironment.getApplication();
        SyncMarkStore.init3(app);
        SyncMarkFile.init3(app);
        assertFalse(SyncMarkStore.readMark("isMainProcess"));

        SyncMarkStore.writeMark("isMainProcess", true);
        SyncMarkFile.writeMark("isSonProcess", true);
        assertTrue(SyncMarkFile.isMarkSet("isMainProcess"));
        assertTrue(SyncMarkStore.readMark("isSonProcess"));

        SyncMarkFile.writeMark("isMainProcess", false);
        assertFalse(SyncMarkStore.readMark("isMainProcess"));
        assertTrue(SyncMarkStore.readMark("isSonProcess"));
    }
}
