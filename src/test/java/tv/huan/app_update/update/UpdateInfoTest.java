/*
 * Checks UpdateInfo.jsonToUpdateConfig, which builds an UpdateInfo from a server JSON object and
 * returns null for a null object.
 */
package tv.huan.app_update.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateInfoTest {

    @Test
    public void serverAnswerFillsTheUpdateAndMissingKeysStayUnset() throws Exception {
        // versionCode arrives as the string "1700" yet reads back as the long 1700; the unknown
        // "extra" key is ignored.
        UpdateInfo info = UpdateInfo.jsonToUpdateConfig(new JSONObject(
                "{\"versionName\":\"2.12.0\",\"versionCode\":\"1700\",\"downloadUrl\":\"http://127.0.0.1/u.apk\","
                        + "\"isforce\":1,\"updateType\":2,\"buttonColor\":\"#FF3366\",\"extra\":true}"));
        assertEquals("2.12.0", info.getVersionName());
        assertEquals(1700L, info.getVersionCode());
        assertEquals("http://127.0.0.1/u.apk", info.getDownloadUrl());
        assertEquals(1, info.getIsforce());
        assertEquals(2, info.getUpdateType());
        assertEquals("#FF3366", info.getButtonColor());
        // popBg and needUpdate are absent from the JSON, so they keep null and 0.
        assertNull(info.getPopBg());
        assertEquals(0, info.getNeedUpdate());

        assertNull(UpdateInfo.jsonToUpdateConfig(null));
    }
}
