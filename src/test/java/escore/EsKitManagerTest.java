package escore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrevio.runtime.utils.RuntimeStore;
import com.talterio.toolkit.bolts.interceptor.Interceptor2;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.ui.BrowserStandardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app-start interceptors the Application adds, run in turn by EsKitManager.start. */
@RunWith(RobolectricTestRunner.class)
public class EsKitManagerTest {

    /**
     * The privacy interceptor interrupts a start without a package before any prompt, so the
     * policy check after it never runs: its one-time pass stays unspent and nothing starts.
     */
    @Test
    public void anInterruptedStartEndsTheChain() {
        RuntimeStore.setPpShow("", false);
        RuntimeStore.setPpShowOnce(true);
        EsData data = new EsData();
        EsKitManager.get().start(data);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(EsViewManager.get().getRunningApps().contains(data));
        assertTrue(RuntimeStore.isPpShowOnce());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** An interceptor that throws ends the start as an interrupt does: the start screen is told. */
    @Test
    public void aThrowingInterceptorEndsTheStartAsAnInterruptDoes() {
        List<Interceptor2<EsData>> interceptors = EsContext.get().getInitConfig().getAppStartInterceptors();
        Interceptor2<EsData> throwing = (data, continuation) -> {
            throw new IllegalStateException("interceptor failed");
        };
        interceptors.add(0, throwing);
        try {
            EsData data = new EsData();
            data.setAppPackage("es.test.throw");
            EsKitManager.get().start(data);
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(intent ->
                    BrowserStandardActivity.ACTION_ES_APP_OPEN.equals(intent.getAction())
                            && "es.test.throw".equals(intent.getStringExtra("pkg"))));
            assertFalse(EsViewManager.get().getRunningApps().contains(data));
        } finally {
            interceptors.remove(throwing);
        }
    }
}
