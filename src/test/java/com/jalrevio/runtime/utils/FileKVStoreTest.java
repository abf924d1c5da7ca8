/*
 * Robolectric test of FileKVStore persistence. A value written through one instance is read by a
 * new instance with the same name, a string stored under a key and read as an int yields the
 * default, and remove brings the default back.
 */
package com.jalrevio.runtime.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileKVStoreTest {

    @Test
    public void valuesSurviveANewStoreOnTheSameFile() {
        Context ctx = RuntimeEnvironment.getApplication();
        new FileKVStore(ctx, "app_process").putBoolean("is_multiprocess", true);
        FileKVStore again = new FileKVStore(ctx, "app_process");
        assertTrue(again.getBoolean("is_multiprocess", false));
        again.putString("n", "x7");
        // "x7" is not a number, so getInt returns the default 3 instead of failing.
        assertEquals(3, again.getInt("n", 3));
        again.remove("is_multiprocess");
        assertFalse(again.getBoolean("is_multiprocess", false));
    }
}
