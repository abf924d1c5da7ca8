/*
 * Robolectric tests that drive the top bar the way a page's JS does: they send show, isShown and
 * dismiss calls for ESTopbarModule through HippyEngine and read back the last reply it recorded.
 * Each test first opens a BrowserStandardActivity for an ES app package, so a page is in front. It
 * then takes the bar as the latest dialog and finds its items in the first RecyclerView of the
 * dialog's window. The process property is set for the whole class and cleared after it. Each test
 * ends by dismissing the bar, clearing the upgrade item's update info and finishing all apps, so
 * no test sees another's bar, badge or running apps.
 */
package com.jalrevio.runtime.topbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mtt.hippy.HippyEngine;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.R;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.ui.BrowserStandardActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import tv.huan.app_update.update.UpdateDialog;
import tv.huan.xiaoyoucast.server.EsServerStandIn;

/** The top bar as an ES app's JS opens it over its page (ESTopbarModule, registered in :dradelor_process). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class TopBarTest {

    /**
     * Each test gets fresh folders for app pages and server data, and the rule deletes them after
     * the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startInDradeLorProcess() {
        // Set once before any test runs, so the code under test reads this process name in every
        // test of the class.
        System.setProperty("es.process", ":dradelor_process");
    }

    @AfterClass
    public static void backToMainProcess() {
        System.clearProperty("es.process");
    }

    @After
    public void closeBar() {
        ESTopBarManager.getInstance().dismissTopBar();
        // 300 ms of main looper time runs the work the dismissal posts before the apps are
        // finished.
        idle(300);
        // CHECK_UPGRADE is a constant, so its update info would outlive the test; clearing it
        // means the next test starts with no upgrade badge.
        TopBarItem.CHECK_UPGRADE.setUpdateInfo(null);
        EsViewManager.get().finishAllApp();
    }

    /**
     * Robolectric's paused main looper runs tasks only when told to. This moves the looper's clock
     * forward by ms and runs every task due by then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The last thing the call told JS, e.g. "resolve Module.method true". */
    private static String call(String method) {
        // Records are cleared first, so the last record can only come from this call.
        HippyEngine.get().clearRecords();
        HippyEngine.get().callNative("ESTopbarModule", method, "[]");
        // Idling runs any main-thread work the module posted, so its reply is recorded before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<HippyEngine.Record> records = HippyEngine.get().getRecords();
        return records.isEmpty() ? "" : records.get(records.size() - 1).toString();
    }

    /** The page of an ES app, the one in front. */
    private ActivityController<BrowserStandardActivity> openPage(String pkg) throws Exception {
        // The folder is named after the package and holds a one-line index.android.js, so the page
        // URL points at a folder with a bundle file in it.
        File dir = tmp.newFolder(pkg);
        Files.write(new File(dir, "index.android.js").toPath(), "/* app */".getBytes());
        EsData data = new EsData();
        data.setAppPackage(pkg);
        data.setUrl("file://" + dir.getAbsolutePath());
        // setup() takes the activity through create, start, resume and visible, leaving this page
        // in front for the next show call.
        return Robolectric.buildActivity(BrowserStandardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowserStandardActivity.class).putExtra("data", data)).setup();
    }

    /**
     * Searches depth-first with children in order. It returns the view itself if it is a
     * RecyclerView, otherwise the first one found below it, or null when the tree has none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the list's attached children are searched, so a row scrolled out of view is not found.
     * Each row must hold a TextView with the top bar title id. A miss fails the test with the
     * title in its message.
     */
    private static View item(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.dradelor_topbar_title)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no item " + title);
    }

    @Test
    public void jsShowsTheBarOverItsPageAndDismissesIt() throws Exception {
        openPage("es.test.topbar");
        call("show");
        Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar instanceof TopBarDialog);
        assertTrue(bar.isShowing());
        // At the class's 1280x720 landscape size every TopBarItem has a row laid out, so the
        // list's child count equals the number of items.
        assertEquals(TopBarItem.values().length, find(bar.getWindow().getDecorView()).getChildCount());
        assertEquals("resolve ESTopbarModule.isShown true", call("isShown"));

        call("dismiss");
        // The isShowing check runs only after 300 ms of looper time has let the dismissal finish.
        idle(300);
        assertFalse(bar.isShowing());
        assertEquals("resolve ESTopbarModule.isShown false", call("isShown"));
    }

    @Test
    public void anItemOpensTheSettingsAppAtItsRouteAndClosesTheBar() throws Exception {
        openPage("es.test.topbar");
        call("show");
        Dialog bar = ShadowDialog.getLatestDialog();
        // This title belongs to the item whose route, checked below, is "agreement".
        item(find(bar.getWindow().getDecorView()), "用户协议").performClick();
        idle(300);

        // The newly started app is the last entry of the running list.
        EsData started = EsViewManager.get().getRunningApps().get(EsViewManager.get().getRunningApps().size() - 1);
        assertEquals("es.jalrevio.runtime.setting", started.getAppPackage());
        // The args carry the item's route as url. Its params hold the item's source id, its title
        // and the package of the page the bar was over, here es.test.topbar.
        assertEquals("{\"url\":\"agreement\",\"params\":{\"sourceId\":\"TOP_BAR_AGREEMENT\","
                        + "\"sourceName\":\"用户协议\",\"packageName\":\"es.test.topbar\"}}",
                started.getArgs().toJSONObject().toString());
        assertFalse(bar.isShowing());
        // the settings page opens with no cover (-1)
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is built into an activity to check that the settings page stays open
        // instead of finishing at once.
        assertFalse(Robolectric.buildActivity(BrowserStandardActivity.class, page).setup().get().isFinishing());
    }

    /** An update on the update server marks the upgrade item, whose click opens the update dialog. */
    @Test
    public void theUpgradeCheckMarksTheItemThatOpensTheUpdateDialog() throws Exception {
        // The server's data folder gets an update folder with a one-byte file named after this
        // app's package and 9999, which the check below reports as an available update.
        File data = tmp.newFolder("server");
        new File(data, "update").mkdirs();
        Files.write(new File(data, "update/" + RuntimeEnvironment.getApplication().getPackageName() + "-9999.apk").toPath(), new byte[]{1});
        EsServerStandIn server = new EsServerStandIn(data).start();
        // The earlier property value is kept and put back in finally, where the server is also
        // stopped.
        String before = System.getProperty("tv.huan.app_update.server");
        System.setProperty("tv.huan.app_update.server", server.getUrl());
        try {
            openPage("es.test.topbar");
            call("show");
            Dialog bar = ShadowDialog.getLatestDialog();
            View upgrade = item(find(bar.getWindow().getDecorView()), "版本升级");
            // Before the check completes, the badge is GONE.
            assertEquals(View.GONE, upgrade.findViewById(R.id.dradelor_topbar_badge).getVisibility());
            idle(1000);
            // The check answers from another thread, so looper time alone does not bring the
            // result. The loop waits up to 250 rounds of 20 ms of real time (5 s) and idles the
            // main looper each round, so results posted back are run.
            for (int i = 0; i < 250 && !TopBarItem.CHECK_UPGRADE.hasUpdate(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // 500 more ms lets the list rebind rows for the new state. The row is looked up again
            // because the old view may have been rebound.
            idle(500);
            upgrade = item(find(bar.getWindow().getDecorView()), "版本升级");
            assertEquals(View.VISIBLE, upgrade.findViewById(R.id.dradelor_topbar_badge).getVisibility());

            upgrade.performClick();
            idle(300);
            // The click closes the bar. The latest dialog is then a showing UpdateDialog.
            assertFalse(bar.isShowing());
            assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("tv.huan.app_update.server", before);
            server.stop();
        }
    }

    /** The bar goes with its page: once the page's activity is destroyed, a show builds a new bar. */
    @Test
    public void destroyingThePageForgetsItsBar() throws Exception {
        ActivityController<BrowserStandardActivity> page = openPage("es.test.first");
        call("show");
        Dialog first = ShadowDialog.getLatestDialog();
        page.pause().stop().destroy();
        // No dismiss was called, so a false reply here shows the bar was dropped together with its
        // page.
        assertEquals("resolve ESTopbarModule.isShown false", call("isShown"));

        openPage("es.test.second");
        call("show");
        Dialog second = ShadowDialog.getLatestDialog();
        // Reference inequality shows a new dialog was built for the second page, not the first one
        // shown again.
        assertTrue(second != first && second.isShowing());
        assertEquals("resolve ESTopbarModule.isShown true", call("isShown"));
    }
}
