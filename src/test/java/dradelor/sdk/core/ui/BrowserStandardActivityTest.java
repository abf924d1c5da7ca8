/*
 * Opens BrowserStandardActivity with EsData for packages written into a temporary folder, waits
 * until the page leaves LOADING, then checks the cover, the page state, the broadcasts sent and
 * how the app ends when the activity goes to the background or is closed. After each test every
 * app is finished through EsViewManager so running apps do not carry over.
 */
package dradelor.sdk.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevio.runtime.utils.ForegroundTracker;
import com.jalrevio.runtime.views.cover.CustomCoverView;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsPageHost;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.internal.PageState;

import org.junit.After;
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
import java.time.Duration;

import tv.huan.xiaoyoucast.R;

/** The page host shows an ES app's package under its cover, and closes with the app. */
@RunWith(RobolectricTestRunner.class)
public class BrowserStandardActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void finishApps() {
        EsViewManager.get().finishAllApp();
    }

    /** A start of the app from an unpacked package folder, with or without its entry file. */
    public static EsData data(TemporaryFolder tmp, String pkg, boolean withEntry, int coverLayoutId) throws Exception {
        // The folder is named after the package; with withEntry the file is index.android.js,
        // otherwise main.js, and the broken-package test shows such a folder ending in ERROR.
        File dir = tmp.newFolder(pkg);
        Files.write(new File(dir, withEntry ? "index.android.js" : "main.js").toPath(), "/* app */".getBytes());
        EsData data = new EsData();
        data.setAppPackage(pkg);
        data.setUrl("file://" + dir.getAbsolutePath());
        data.setCoverLayoutId(coverLayoutId);
        return data;
    }

    /** The page host of the app, opened and done loading. */
    public static ActivityController<BrowserStandardActivity> open(EsData data) throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        ActivityController<BrowserStandardActivity> controller = Robolectric.buildActivity(BrowserStandardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserStandardActivity.class).putExtra("data", data)).setup();
        EsPageHost page = EsViewManager.get().findPageWithObject(controller.get());
        // Polls up to 500 times, idling the main looper and sleeping 20 ms, about ten seconds,
        // until the page state is no longer LOADING.
        for (int i = 0; i < 500 && page.getPageState() == PageState.LOADING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return controller;
    }

    private boolean broadcast(String action, String pkg) {
        // Searches the broadcasts Robolectric recorded for one with this action and a pkg extra
        // equal to pkg.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && pkg.equals(intent.getStringExtra("pkg"))) {
                return true;
            }
        }
        return false;
    }

    private static int count(View view, Class<?> type) {
        // Counts the view itself and recurses into children, so covers nested at any depth are
        // counted.
        int found = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found += count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return found;
    }

    @Test
    public void showsThePageOfTheLoadedPackageAndDismissesTheCover() throws Exception {
        BrowserStandardActivity host = open(data(tmp, "es.test.page", true, R.layout.my_custom_cover)).get();
        View root = host.findViewById(R.id.es_browser_root_view);
        // The custom cover is still there right after loading; after 1300 ms of main-looper time
        // it is gone, so its removal is delayed.
        assertEquals(1, count(root, CustomCoverView.class));
        assertEquals(PageState.SHOWN, EsViewManager.get().findPageWithObject(host).getPageState());
        // ACTION_ES_APP_OPEN naming the package has been sent by the time the page is shown.
        assertTrue(broadcast("ACTION_ES_APP_OPEN", "es.test.page"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(0, count(root, CustomCoverView.class));
    }

    @Test
    public void aPackageThatFailsItsCheckShowsTheErrorOnTheCover() throws Exception {
        BrowserStandardActivity host = open(data(tmp, "es.test.broken", false, R.layout.view_loading_cover)).get();
        // An extra idle lets error handling posted after loading run.
        shadowOf(Looper.getMainLooper()).idle();

        // The page ends in ERROR; only the init-error broadcast goes out, and the cover's tv_info
        // shows es_load_err_msg.
        assertEquals(PageState.ERROR, EsViewManager.get().findPageWithObject(host).getPageState());
        assertTrue(broadcast("ACTION_ES_INIT_ERROR", "es.test.broken"));
        assertFalse(broadcast("ACTION_ES_APP_OPEN", "es.test.broken"));
        assertEquals(host.getString(R.string.es_load_err_msg),
                ((TextView) host.findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void goingToTheBackgroundFinishesTheRunningAppAndItsPage() throws Exception {
        EsData data = data(tmp, "es.test.running", true, 0);
        // The app is started through EsViewManager before its page opens, so it is among the
        // running apps.
        EsViewManager.get().start(data);
        BrowserStandardActivity host = open(data).get();
        // Reporting the activity stopped to ForegroundTracker puts the app in the background; one
        // second of looper time later the host is finishing and no app is running.
        ForegroundTracker.getInstance().onActivityStopped(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertTrue(host.isFinishing());
        assertTrue(EsViewManager.get().getRunningApps().isEmpty());
    }

    @Test
    public void closingThePageFinishesItsApp() throws Exception {
        EsData data = data(tmp, "es.test.closed", true, 0);
        EsViewManager.get().start(data);
        ActivityController<BrowserStandardActivity> controller = open(data);
        // finish followed by pause, stop and destroy is the page's normal close; afterwards no
        // running app has this package.
        controller.get().finish();
        controller.pause().stop().destroy();

        for (EsData running : EsViewManager.get().getRunningApps()) {
            assertFalse("es.test.closed".equals(running.getAppPackage()));
        }
    }
}
