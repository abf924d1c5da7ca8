/*
 * Drives the start flow from LauncherActivity through EsThirdActivityStart and UserPolicyActivity
 * to the BrowserStandardActivity page host. It also covers the zero page, the network error page,
 * the exported entries and the home host. Robolectric does not run the activities the code starts,
 * so the helpers pull the next started intent of a given type from the shadow Application and
 * build that activity by hand. Loading and starting happen off the main thread, so idleUntil
 * alternates idling the main looper with 20 ms sleeps. Consent is set through RuntimeStore before
 * each start, and all apps are finished after each test.
 */
package com.jalrevio.runtime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.jalrevio.runtime.service.IxvaTraService;
import com.jalrevio.runtime.utils.RuntimeStore;
import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsPageHost;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.internal.PageState;
import dradelor.sdk.core.ui.BrowserProxyOriginalActivity;
import dradelor.sdk.core.ui.BrowserStandardActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import tv.huan.xiaoyoucast.R;
import tv.huan.xiaoyoucast.server.EsServerStandIn;

/** The screens that start an ES app, from the launcher to the page host they open. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private static final String ESCAST = "es.tv.huan.escast";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void finishApps() {
        EsViewManager.get().finishAllApp();
    }

    /**
     * Gives up without failing after 500 rounds, about ten seconds, and leaves the caller's
     * assertions to report what did not happen. The condition is checked before each idle, so one
     * that is already true costs nothing.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next activity the app started that is of the type, skipping others; null when none. */
    private Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
        // Intents of other types are consumed and dropped, so a later call cannot find them.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private Intent launch(Uri uri) {
        Intent intent = new Intent(app, LauncherActivity.class).setData(uri);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // 200 ms of looper time lets the launcher's delayed work run before the launcher is
        // expected to have finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(launcher.isFinishing());
        // The SDK has a process of its own, so the start screen is the main process's one.
        return nextStarted(EsThirdActivityStart.class);
    }

    private Activity startScreen(String path) {
        return Robolectric.buildActivity(EsThirdActivityStart.class,
                new Intent(app, EsThirdActivityStart.class).putExtra("path", path)).setup().get();
    }

    /** The page host the start opens. */
    private Intent startedPage() throws InterruptedException {
        // A one-element array lets the lambda store the intent it found, since locals captured by
        // a lambda must be effectively final.
        Intent[] page = new Intent[1];
        idleUntil(() -> (page[0] = nextStarted(BrowserStandardActivity.class)) != null);
        return page[0];
    }

    private static void load(Intent page) throws InterruptedException {
        BrowserStandardActivity host = Robolectric.buildActivity(BrowserStandardActivity.class, page).setup().get();
        EsPageHost pageHost = EsViewManager.get().findPageWithObject(host);
        // Waits only for the state to leave LOADING, so the caller checks which state was reached.
        idleUntil(() -> pageHost.getPageState() != PageState.LOADING);
    }

    @Test
    public void theLauncherWithoutAUriStartsTheStartScreenWithAnEmptyPath() {
        assertEquals("", launch(null).getStringExtra("path"));
    }

    /** A second launch within 200 ms replaces the first, which closes rather than stay blank. */
    @Test
    public void aSecondLaunchFinishesTheFirstLauncher() {
        Activity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The first launcher is built without a URI; launching again right away must finish it.
        launch(null);
        assertTrue(first.isFinishing());
    }

    @Test
    public void thePathOfTheUriReachesTheEngineWithTheAppsPackage() throws Exception {
        RuntimeStore.setPpShow(ESCAST, true);
        // The launcher turns the URI into the path extra. That path is handed to a start screen
        // built by hand, because the launcher's own start is not run.
        startScreen(launch(Uri.parse("xiaoyoucast://cast/play/42")).getStringExtra("path"));
        Intent page = startedPage();
        EsData data = (EsData) page.getSerializableExtra("data");
        assertEquals(ESCAST, data.getAppPackage());
        assertEquals(R.layout.my_custom_cover, data.getCoverLayoutId());
        // Records are cleared before loading so that only this load's bundle call is searched.
        HippyEngine.get().clearRecords();
        load(page);

        JSONObject params = null;
        for (HippyEngine.Record record : HippyEngine.get().getRecords()) {
            // The last bundle record for the cast package wins; if none is found, params stays
            // null and the assertion below throws.
            if (record.kind.equals("bundle") && record.name.equals(ESCAST)) {
                params = new JSONObject(record.json).getJSONObject("params");
            }
        }
        assertEquals("/play/42", params.getString("deeplink"));
        assertEquals("self", params.getJSONObject("from").getString("es_refererex1"));
    }

    @Test
    public void disagreeingClosesTheStartScreenAndStartsNoApp() throws Exception {
        // An empty package with false clears the stored consent, so the start screen asks through
        // the policy dialog.
        RuntimeStore.setPpShow("", false);
        Activity start = startScreen("/a");
        Intent[] policy = new Intent[1];
        idleUntil(() -> (policy[0] = nextStarted(UserPolicyActivity.class)) != null);
        Activity dialog = Robolectric.buildActivity(UserPolicyActivity.class, policy[0]).setup().get();
        // Cancelling must finish both the dialog and the start screen that opened it, with no page
        // host started and no app running.
        dialog.findViewById(R.id.dradelor_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isFinishing());
        assertTrue(start.isFinishing());
        assertNull(nextStarted(BrowserStandardActivity.class));
        assertTrue(EsViewManager.get().getRunningApps().isEmpty());
    }

    /** A second start before consent ends the first: one agreement starts the app once. */
    @Test
    public void aSecondStartBeforeConsentClosesTheFirstStartScreen() throws Exception {
        RuntimeStore.setPpShow("", false);
        Activity first = startScreen("/a");
        // A second start screen opens while the first waits for consent; only one policy intent is
        // taken and confirmed.
        startScreen("/b");
        Intent[] policy = new Intent[1];
        idleUntil(() -> (policy[0] = nextStarted(UserPolicyActivity.class)) != null);
        Robolectric.buildActivity(UserPolicyActivity.class, policy[0]).setup().get()
                .findViewById(R.id.dradelor_dialog_ok).performClick();

        assertNotNull(startedPage());
        assertTrue(first.isFinishing());
        // No second page host intent remains after the one found above, so the single agreement
        // started the app only once.
        assertNull(nextStarted(BrowserStandardActivity.class));
    }

    @Test
    public void theAppOpeningFinishesTheStartScreen() throws Exception {
        RuntimeStore.setPpShow(ESCAST, true);
        Activity start = startScreen("/a");
        load(startedPage());
        // The start screen is expected to finish after the page has loaded, so this waits for
        // that.
        idleUntil(start::isFinishing);

        assertTrue(start.isFinishing());
        assertEquals(ESCAST, EsViewManager.get().getRunningApps().get(0).getAppPackage());
    }

    /** Neither the server nor the assets hold the package the page loads: the server answers 404. */
    @Test
    public void aFailedLoadOpensTheNetworkErrorPageWithItsMessage() throws Exception {
        RuntimeStore.setPpShow(ESCAST, true);
        Activity start = startScreen("/a");
        Intent page = startedPage();
        // The start screen waits while the page host loads the package.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(start.isFinishing());
        EsData data = (EsData) page.getSerializableExtra("data");
        // Points the URL at a package version the server lacks, so the load fails and the error
        // page opens.
        data.setUrl(EsServerStandIn.shared().getUrl() + "/files/es/" + ESCAST + "-9.9.9.rpk");
        load(page.putExtra("data", data));
        Intent[] error = new Intent[1];
        idleUntil(() -> (error[0] = nextStarted(EsNetErrorActivity.class)) != null);

        // The failure also finishes the start screen, and the error page shows its network
        // message.
        assertTrue(start.isFinishing());
        Activity errorPage = Robolectric.buildActivity(EsNetErrorActivity.class, error[0]).setup().get();
        assertEquals("网络不可用，请检查网络后重试",
                ((TextView) errorPage.findViewById(R.id.tv_net_error_msg)).getText().toString());
    }

    @Test
    public void theZeroPageStartsItsAppOfflineFromTheBuiltInPackage() throws Exception {
        RuntimeStore.setPpShow("es.jalrevio.runtime", true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the zero page starts its app from the package built into the
        // assets.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ZeroPageActivity.class).setup();

        EsData data = (EsData) startedPage().getSerializableExtra("data");
        assertEquals("es.jalrevio.runtime", data.getAppPackage());
        assertEquals("assets://es.jalrevio.runtime-0.0.1.rpk", data.getUrl());
    }

    /** The screens other apps start by name, and the service they start and bind. */
    @Test
    public void theEntriesOtherAppsStartAreExported() throws Exception {
        PackageManager pm = app.getPackageManager();
        for (Class<?> entry : new Class<?>[]{EsThirdActivityStartAndOfflineLocal.class, ZeroPageActivity.class,
                BrowserProxyOriginalActivity.class, BrowserProxyActivityHost.class, ESEnterBackActivity.class}) {
            // The entry's class name is the assertion message, so a failure names the entry that
            // is not exported.
            assertTrue(entry.getName(), pm.getActivityInfo(new ComponentName(app, entry), 0).exported);
        }
        assertTrue(pm.getServiceInfo(new ComponentName(app, IxvaTraService.class), 0).exported);
    }

    /** The home host is an entry: no start makes its app run, yet closing it ends the app's loop. */
    @Test
    public void backAtTheRootOfTheHomeHostMovesTheTaskBackAndReportsTheAppClosed() throws Exception {
        ActivityController<ESEnterBackActivity> controller = Robolectric.buildActivity(ESEnterBackActivity.class).setup();
        ESEnterBackActivity home = controller.get();
        EsPageHost page = EsViewManager.get().findPageWithObject(home);
        // The home host loads the cast app by itself, with no EsData passed in its intent.
        idleUntil(() -> page.getPageState() != PageState.LOADING);
        assertEquals(ESCAST, page.getData().getAppPackage());
        // Each round advances one second of looper time so the loop's periodic announcements can
        // arrive; more than one means the loop runs as well as the host's own announcement.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return appOpenBroadcasts() > 1;
        });
        assertTrue(appOpenBroadcasts() > 1);
        // Back at the root must move the task back and finish the host.
        home.onBackPressed();

        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertTrue(home.isFinishing());
        // After destroy, ten seconds of looper time with no new broadcast shows that the app's
        // loop has ended.
        controller.pause().stop().destroy();
        int sent = appOpenBroadcasts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(sent, appOpenBroadcasts());
    }

    private int appOpenBroadcasts() {
        int sent = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Counts open broadcasts for every package, not only the cast app.
            sent += BrowserStandardActivity.ACTION_ES_APP_OPEN.equals(intent.getAction()) ? 1 : 0;
        }
        return sent;
    }
}
