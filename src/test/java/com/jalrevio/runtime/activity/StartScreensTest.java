package com.jalrevio.runtime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.jalrevio.runtime.interceptors.PolicyState;
import com.jalrevio.runtime.utils.RuntimeStore;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsPageHost;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.internal.PageState;
import dradelor.sdk.core.ui.BrowserStandardActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import tv.huan.xiaoyoucast.R;

/** The screens that start an ES app, from the launcher to the page host they open. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private static final String ESCAST = "es.tv.huan.escast";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void finishApps() {
        EsViewManager.get().finishAllApp();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next activity the app started that is of the type, skipping others; null when none. */
    private Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(launcher.isFinishing());
        return nextStarted(EsThirdActivityStartHost.class);
    }

    @Test
    public void theLauncherWithoutAUriStartsTheStartScreenWithAnEmptyPath() {
        assertEquals("", launch(null).getStringExtra("path"));
    }

    @Test
    public void thePathOfTheUriReachesTheEsDataOfTheStartedApp() throws Exception {
        RuntimeStore.setPpShow(ESCAST, true);
        Intent start = launch(Uri.parse("xiaoyoucast://cast/play/42"));
        Robolectric.buildActivity(EsThirdActivityStartHost.class, start).setup();
        Intent[] page = new Intent[1];
        idleUntil(() -> (page[0] = nextStarted(BrowserStandardActivity.class)) != null);

        EsData data = (EsData) page[0].getSerializableExtra("data");
        assertEquals(ESCAST, data.getAppPackage());
        assertEquals("/play/42", data.getOptions().getString("deeplink"));
        assertEquals(R.layout.my_custom_cover, data.getCoverLayoutId());
    }

    @Test
    public void aRefusedConsentStartsNoApp() throws Exception {
        Robolectric.buildActivity(EsThirdActivityStartHost.class,
                new Intent(app, EsThirdActivityStartHost.class).putExtra("path", "/a")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().post(new PolicyState().setRejected());
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(nextStarted(BrowserStandardActivity.class));
        assertTrue(EsViewManager.get().getRunningApps().isEmpty());
    }

    @Test
    public void theAppOpeningFinishesTheStartScreen() throws Exception {
        RuntimeStore.setPpShow(ESCAST, true);
        Activity start = Robolectric.buildActivity(EsThirdActivityStart.class,
                new Intent(app, EsThirdActivityStart.class).putExtra("path", "/a")).setup().get();
        idleUntil(start::isFinishing);

        assertTrue(start.isFinishing());
        assertEquals(ESCAST, EsViewManager.get().getRunningApps().get(0).getAppPackage());
    }

    @Test
    public void anInitErrorOpensTheNetworkErrorPageWithItsMessage() {
        Activity start = Robolectric.buildActivity(EsThirdActivityStart.class,
                new Intent(app, EsThirdActivityStart.class)).setup().get();
        app.sendBroadcast(new Intent("ACTION_ES_INIT_ERROR"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(start.isFinishing());
        Intent error = nextStarted(EsNetErrorActivity.class);
        Activity page = Robolectric.buildActivity(EsNetErrorActivity.class, error).setup().get();
        assertEquals("网络不可用，请检查网络后重试",
                ((TextView) page.findViewById(R.id.tv_net_error_msg)).getText().toString());
    }

    @Test
    public void theZeroPageStartsItsAppOfflineFromTheBuiltInPackage() throws Exception {
        RuntimeStore.setPpShow("es.jalrevio.runtime", true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ZeroPageActivity.class).setup();
        Intent[] page = new Intent[1];
        idleUntil(() -> (page[0] = nextStarted(BrowserStandardActivity.class)) != null);

        EsData data = (EsData) page[0].getSerializableExtra("data");
        assertEquals("es.jalrevio.runtime", data.getAppPackage());
        assertEquals("assets://es.jalrevio.runtime-0.0.1.rpk", data.getUrl());
    }

    @Test
    public void backAtTheRootOfTheHomeHostMovesTheTaskBack() throws Exception {
        ESEnterBackActivity home = Robolectric.buildActivity(ESEnterBackActivity.class).setup().get();
        EsPageHost page = EsViewManager.get().findPageWithObject(home);
        idleUntil(() -> page.getPageState() != PageState.LOADING);
        assertEquals(ESCAST, page.getData().getAppPackage());
        home.onBackPressed();

        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertTrue(home.isFinishing());
    }
}
