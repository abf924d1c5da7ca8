package tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.config.ConfigManager;
import app.service.TrackService;

import io.github.obdania.network.ApiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.huan.xiaoyoucast.server.EsServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {

    @Test
    public void anEventReachesTheTrackServerOfTheConfig() throws Exception {
        EsServerStandIn server = EsServerStandIn.shared();
        // The domain config comes from the server stand-in, as the host sets it up; another test
        // may have moved it. A refresh within 10 s of the last call answers from that call's fetch.
        System.setProperty("dradelor.sdk.backup_host", server.getUrl());
        if (!ConfigManager.getInstance().getGroup("track").toString().contains(server.getUrl())
                && !ConfigManager.getInstance().refreshConfig("track")) {
            Thread.sleep(10_100);
            ConfigManager.getInstance().refreshConfig("track");
        }
        // The track service is made anew from this config.
        ApiManager.get().destroy(TrackService.class);
        String url = "http://127.0.0.1/upload-" + System.nanoTime();

        new ServerErrorEvent().withCode(503).withUrl(url).uploadDefault();

        for (int i = 0; i < 200; i++) {
            for (String body : server.getEvents()) {
                if (body.contains(url)) {
                    JSONObject event = new JSONObject(body);
                    assertEquals("es_server_err", event.getString("action"));
                    assertEquals("503", event.getJSONObject("data").getString("code"));
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("no event reached the track server");
    }
}
