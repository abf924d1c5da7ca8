/*
 * Checks the Gson instance from GsonAdapters.createGson, which has its own handling of Android
 * Intents and of null strings. An Intent written to JSON and read back keeps its action,
 * component, data URI and extras. On reading, a component that cannot be parsed is left unset and
 * unknown keys are ignored. A JSON null for a String field reads as an empty string, while an
 * absent key leaves the field null.
 */
package io.github.obdania.network.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonAdaptersTest {

    /**
     * Target for the null-string rule: name is present as null in the JSON, and icon is absent.
     */
    static class Item {
        String name;
        String icon;
    }

    private final Gson gson = GsonAdapters.createGson();

    @Test
    public void intentSurvivesARoundTripWithItsExtrasTyped() {
        Intent intent = new Intent("es.action.OPEN")
                .setPackage("es.demo")
                .setComponent(new ComponentName("es.demo", "es.demo.Main"))
                .setData(Uri.parse("esapp://open?id=7"))
                .putExtra("count", 3)
                .putExtra("size", 3_000_000_000L)
                .putExtra("ratio", 2.5)
                .putExtra("on", true)
                .putExtra("from", "launcher");

        // The round trip goes through JSON text, where numbers lose their Java type. The checks on
        // count (Integer 3), size (Long, beyond the int range) and ratio (double) show that each
        // extra comes back with its own type.
        Intent back = gson.fromJson(gson.toJson(intent, Intent.class), Intent.class);

        assertEquals("es.action.OPEN", back.getAction());
        assertEquals(new ComponentName("es.demo", "es.demo.Main"), back.getComponent());
        assertEquals("esapp://open?id=7", back.getDataString());
        Bundle extras = back.getExtras();
        // assertEquals compares with equals, so an Integer 3 passes where a Long or Double 3 would
        // fail.
        assertEquals(3, extras.get("count"));
        assertEquals(3_000_000_000L, extras.get("size"));
        assertEquals(2.5, extras.getDouble("ratio"), 0);
        assertTrue(extras.getBoolean("on"));
        assertEquals("launcher", extras.getString("from"));
    }

    @Test
    public void badComponentAndUnknownFieldsAreSkipped() {
        // "component" holds a plain string instead of a component object, and "flags" is an array;
        // both are skipped without failing the rest of the read.
        Intent back = gson.fromJson(
                "{\"action\":\"a\",\"component\":\"not json\",\"flags\":[1,2],\"package\":\"p\"}",
                Intent.class);
        assertEquals("a", back.getAction());
        assertNull(back.getComponent());
        assertEquals("p", back.getPackage());
    }

    @Test
    public void nullStringsReadAsEmpty() {
        Item item = gson.fromJson("{\"name\":null}", Item.class);
        assertEquals("", item.name);
        assertNull(item.icon);
    }

    static class Launch {
        Intent intent;
    }

    @Test
    public void aNullIntentReadsAsNull() {
        // A JSON null for an Intent field stays null rather than becoming an empty Intent.
        assertNull(gson.fromJson("{\"intent\":null}", Launch.class).intent);
    }
}
