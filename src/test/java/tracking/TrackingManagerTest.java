/*
 * Opens a page in BrowserStandardActivity from a temporary folder that holds a minimal
 * index.android.js. The test waits for the page to leave LOADING, then finishes and destroys the
 * activity. The events the shared local server received are filtered by a package name made unique
 * with System.nanoTime, so events from other tests cannot match. Exactly es_open, es_page_open,
 * es_page_close and es_close must arrive, compared after sorting so their arrival order does not
 * matter. First the track group must point at that server and the cached TrackService is dropped.
 */
package tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.config.ConfigManager;
import app.service.TrackService;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsPageHost;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.internal.PageState;
import dradelor.sdk.core.ui.BrowserStandardActivity;

import io.github.obdania.network.ApiManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tv.huan.xiaoyoucast.server.EsServerStandIn;

/** The page host's page events reach the track server, each with the page's package. */
@RunWith(RobolectricTestRunner.class)
public class TrackingManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parses each received body as JSON and keeps the action of those whose data.es_espkg equals
     * pkg; optString gives "" for a missing key, so such events never match.
     */
    private static List<String> actionsOf(String pkg) throws Exception {
        List<String> actions = new ArrayList<>();
        for (String body : EsServerStandIn.shared().getEvents()) {
            JSONObject event = new JSONObject(body);
            if (pkg.equals(event.getJSONObject("data").optString("es_espkg"))) {
                actions.add(event.getString("action"));
            }
        }
        return actions;
    }

    @Test
    public void openingShowingAndClosingAPageAreTracked() throws Exception {
        EsServerStandIn server = EsServerStandIn.shared();
        // The track group of the domain config points at the server stand-in, as the host sets it
        // up; another test may have moved it. A refresh within 10 s of the last one answers from it.
        System.setProperty("dradelor.sdk.backup_host", server.getUrl());
        // A refresh is tried only when the track group does not already name the server. If it
        // returns false, the test waits just past that window and refreshes once more, ignoring
        // the result.
        if (!ConfigManager.getInstance().getGroup("track").toString().contains(server.getUrl())
                && !ConfigManager.getInstance().refreshConfig("track")) {
            Thread.sleep(10_100);
            ConfigManager.getInstance().refreshConfig("track");
        }
        // Dropping the TrackService instance makes the next upload build it again from the current
        // config.
        ApiManager.get().destroy(TrackService.class);

        String pkg = "es.test.tracked" + System.nanoTime();
        File dir = tmp.newFolder(pkg);
        Files.write(new File(dir, "index.android.js").toPath(), "/* app */".getBytes());
        EsData data = new EsData();
        data.setAppPackage(pkg);
        // The page URL is the folder itself as a file URL, and the intent carries the EsData under
        // the extra "data".
        data.setUrl("file://" + dir.getAbsolutePath());
        ActivityController<BrowserStandardActivity> controller = Robolectric.buildActivity(BrowserStandardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserStandardActivity.class).putExtra("data", data)).setup();
        // Looks up the page host that the view manager keeps for this activity.
        EsPageHost page = EsViewManager.get().findPageWithObject(controller.get());
        // Up to 500 rounds of 20 ms, about 10 seconds, running queued main-looper work each round
        // so loading can progress.
        for (int i = 0; i < 500 && page.getPageState() == PageState.LOADING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // finish is called before the pause, stop and destroy steps, so the lifecycle runs with
        // the activity marked as finishing.
        controller.get().finish();
        controller.pause().stop().destroy();

        // Events can arrive after destroy, so the test polls up to 200 times, 50 ms apart (about
        // 10 seconds), until four are in.
        for (int i = 0; i < 200 && actionsOf(pkg).size() < 4; i++) {
            Thread.sleep(50);
        }
        List<String> actions = actionsOf(pkg);
        actions.sort(null);
        assertEquals(List.of("es_close", "es_open", "es_page_close", "es_page_open"), actions);
    }
}
